package com.amazon.avod.perf;

/**
 * A conditional represents the state of a conditional.
 */
public abstract class Conditional {
    /**
     * Result that is returned when evaluating a conditional.
     *
     */
    /* package visbility */
    enum Result {
        /**
         * Start marker to indicate to start to record the data required
         * to collect metrics.
         */
        START,

        /**
         * Pending marker to indicate additional markers are required to 
         * gather additional data.
         */
        PENDING,

        /**
         * Finish marker to indicate you to finish recording data and 
         * flush the metric to the metric sink. After finish, all started 
         * metrics shall be stopped.
         */
        FINISHED,

        /**
         * Failed to indicate there was a failure with the 
         * state of the conditional
         */
        FAILED
    }
    
    /**
     * Steps through its conditionals in order and advances only when the current one finishes; the
     * first completion signals START and the last signals FINISHED.
     */
    private static final class Sequence extends Conditional {
        private int mConditionalPos = 0;
        private final Conditional[] mConditionals;

        private Sequence(final Conditional[] conditionals) {
            mConditionals = conditionals;
        }
        
        @Override
        /* package visibility */ final Result evaluate() {
            // Only the conditional at the current position is evaluated. An empty array throws
            // ArrayIndexOutOfBoundsException here, and once the last step has finished, reset must
            // be called before evaluating again.
            switch(mConditionals[mConditionalPos].evaluate()) {
                case FINISHED:
                    // With three steps, finishing step one returns START, step two PENDING and
                    // step three FINISHED. With a single conditional its finish returns START,
                    // never FINISHED.
                    if (++mConditionalPos == 1) {
                        return Result.START;
                    } else if (mConditionals.length == mConditionalPos) {
                        return Result.FINISHED;
                    } else {
                        return Result.PENDING;
                    }
                // A failure anywhere restarts the sequence from the first step without resetting
                // the children.
                case FAILED:
                    mConditionalPos = 0;
                    return Result.FAILED;
                // Before the first step finishes, a pending step reads as FAILED; once started,
                // pending steps keep the sequence PENDING.
                default:
                    if (mConditionalPos == 0) {
                        return Result.FAILED;
                    } else {
                        return Result.PENDING;
                    }
            }
        }

        @Override
        /* package visibility */ final void reset() {
            // Children are reset too, so stateful children such as nested sequences start over.
            for (Conditional cond : mConditionals) {
                cond.reset();
            }
            mConditionalPos = 0;
        }
    }

    /**
     * Wraps a conditional and clears it whenever the reset conditional finishes, but only if the
     * wrapped one did not last return FAILED.
     */
    private static final class Reset extends Conditional {
        private Result mLastResult = Result.FAILED;
        private final Conditional mConditional;
        private final Conditional mResetConditional;

        private Reset(final Conditional conditional, final Conditional resetConditional) {
            mConditional = conditional;
            mResetConditional = resetConditional;
        }

        @Override
        /* package visbility */ final Result evaluate() {
            // mLastResult starts as FAILED, so the first call never checks the reset conditional.
            if (mLastResult != Result.FAILED) {
                Result result = mResetConditional.evaluate();

                // Both are reset before the wrapped conditional is evaluated, so the current
                // marker is checked against fresh state.
                if (result == Result.FINISHED) {
                    mConditional.reset();
                    mResetConditional.reset();
                }
            }

            // Recorded so that the next call knows whether the reset check applies.
            return mLastResult = mConditional.evaluate();
        }

        @Override
        /* package visibility */ final void reset() {
            // mLastResult is left unchanged, so the next evaluate may still check the reset
            // conditional.
            mConditional.reset();
            mResetConditional.reset();
        }
    }

    /* package visibility */ abstract Result evaluate();
    
    /**
     * Resets the conditional so able to be re-evaluated.
     */
    /* package visibility */ abstract void reset();

    /**
     * A sequencing conditional provides stringing multiple conditional together where if 
     * one of the conditionals fail, the entire {@code Conditional} fails.
     *
     * @param conditionals A list of {@code Conditional} to be sequenced
     * @return A {@code Conditional} where the order of markers to fire is dictated by the order
     *         of the {@code Conditional} in {@code Conditionals}
     */
    public static final Conditional sequence(final Conditional... conditionals) {
        return new Sequence(conditionals);
    }

    /**
     * A reset conditional provides a way to clear the state of the conditional.
     *
     * @param conditional The conditional to be evaluated
     * @param resetConditional The conditional that, once finished, resets both conditionals
     * @return A {@code Conditional} that represents a state machine to track state,
     *         where the reset conditional resets the conditional.
     */
    public static final Conditional reset(final Conditional conditional, final Conditional resetConditional) {
        return new Reset(conditional, resetConditional);
    }
    
    /**
     * 
     * @param marker Marker to track to return as a conditional.
     * @return A conditional that returns {@link Result#FINISHED} if the last marker hit
     *         is the marker passed in
     */
    public static final Conditional is(final Marker marker) {
        return new Conditional() {
            @Override
            public final Result evaluate() {
                // Compares by identity with the profiler's current marker, so only the same Marker
                // instance matches.
                if (Profiler.mCurrentMarker == marker) {
                    return Result.FINISHED;
                }
                
                // PENDING rather than FAILED keeps a started sequence waiting while other markers
                // fire.
                return Result.PENDING;
            }

            @Override
            /* package visibility */ final void reset() {
                // Conditional does not track state
            }
        };
    }
    
    /**
     * @param marker Marker to track to return as a conditional.
     * @param extra Extra to track to return as a conditional.
     * @return A conditional that returns {@link Result#FINISHED} if the last marker hit
     *         is the marker passed in and the extra is the expectedExtra
     */
    public static final Conditional is(final Marker marker, final Extra extra) {
        return new Conditional() {
            @Override
            public final Result evaluate() {
                // Both the marker and the extra are compared by identity.
                if ((Profiler.mCurrentMarker == marker)
                        && (Profiler.mCurrentExtra == extra)) {
                    return Result.FINISHED;
                }
                
                return Result.PENDING;
            }

            @Override
            /* package visibility */ final void reset() {
                // Conditional does not track state
            }
        };
    }
    
    /**
     * @param marker Marker to track to return as a conditional.
     * @param extra Extra to avoid to return as a conditional.
     * @return A conditional that returns {@link Result#FINISHED} if the last marker hit
     *         is the marker passed in and the extra is not the extra to avoid
     */
    public static final Conditional isExcept(final Marker marker, final Extra extra) {
        return new Conditional() {
            @Override
            public final Result evaluate() {
                // Matches the marker with any extra other than the given one, including a null
                // current extra when the given extra is non-null.
                if ((Profiler.mCurrentMarker == marker)
                        && (Profiler.mCurrentExtra != extra)) {
                    return Result.FINISHED;
                }
                
                return Result.PENDING;
            }

            @Override
            /* package visibility */ final void reset() {
                // Conditional does not track state
            }
        };
    }
    
    /**
     * @param conditionals An array of conditionals to apply the logical AND operator to.
     * @return An and'ed conditional that returns {@link Result#FINISHED} if all the
     *         conditionals that are and'ed together return {@link Result#FINISHED}.
     */
    public static final Conditional and(final Conditional... conditionals) {
        // Children are evaluated in order until the first that has not finished; anything short of
        // all finished is FAILED, never PENDING. An empty list yields FINISHED.
        return new Conditional() {
            @Override
            public final Result evaluate() {
                for (Conditional conditional : conditionals) {
                    if (conditional.evaluate() != Result.FINISHED) {
                        return Result.FAILED;
                    }
                }
                
                return Result.FINISHED;
            }

            // reset does not reach the children, so stateful children keep their state.
            @Override
            /* package visibility */ final void reset() {
                // Conditional does not track state
            }
        };
    }
    
    /**
     * @param conditionals An array of conditionals to apply the logical OR operator to.
     * @return An or'ed conditional that returns {@link Result#FINISHED} if one of the
     *         conditionals that are or'ed together returns {@link Result#FINISHED}.
     */
    public static final Conditional or(final Conditional... conditionals) {
        // Stops at the first finished child, so later children are not evaluated, which matters
        // for stateful children. An empty list yields FAILED.
        return new Conditional() {
            @Override
            public final Result evaluate() {
                for (Conditional conditional : conditionals) {
                    if (conditional.evaluate() == Result.FINISHED) {
                        return Result.FINISHED;
                    }
                }
                
                return Result.FAILED;
            }

            @Override
            /* package visibility */ final void reset() {
                // Conditional does not track state
            }
        };
    }
    
    /**
     * Finishes when the timer's start time is negative; any other start time yields FAILED.
     */
    public static final Conditional notRunning(final TimerMetric timerMetric) {
        return new Conditional(){
            @Override
            public final Result evaluate() {
                if (timerMetric.getStartTimeMillis() < 0) {
                    return Result.FINISHED;
                }

                return Result.FAILED;
            }

            @Override
            /* package visibility */ final void reset() {
                // Conditional does not track state
            }
        };
    }
}
