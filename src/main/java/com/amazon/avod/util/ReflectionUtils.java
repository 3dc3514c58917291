package com.amazon.avod.util;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility methods for working with Java Reflection.
 */
public class ReflectionUtils {

	/**
	 * Reads as "miss expected"; the shorter FieldWrapper constructor passes
	 * !REFLECTION_MISS_EXPECTED, so a missing field there is treated as an error.
	 */
	public static final boolean REFLECTION_MISS_EXPECTED = true;
	
    /**
     * Does Class.forName, but returns null instead of throwing ClassNotFoundException.
     */
    public static @Nullable Class<?> getClassIfExists(final String className) {
        try {
            // Class.forName also runs the class's static initialisers on first load.
            return Class.forName(className);
        } catch (final ClassNotFoundException ex) {
            // Only ClassNotFoundException becomes null; linkage or initialiser errors still
            // propagate.
            DLog.exceptionf(ex, "could not find class for " + className); 
            return null;
        }
    }

    /**
     * A method to perform the equivalent of MyEnum.CONSTANT_NAME.valueOf for a class name and an enum constant name
     * This may be used to avoid the need to include a particular enum class as a library dependency
     * Note that there is little or no chance to identify mistakes at compile time using this method
     * @param className the name of the class containing the enum
     * @param enumConstantName the name of the enum constant
     * @return the enum constant corresponding to the specified class and constant name
     */
    public static Enum<?> getEnumForClassName(@Nonnull final String className, @Nonnull final String enumConstantName) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(className), "className cannot be null or empty.");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(enumConstantName), "enum constant cannot be null or empty.");
        try {
            // Every failure reaches the caller as IllegalArgumentException: a missing class via
            // the catch below, and a class that is not an enum or an unknown constant name from
            // Enum.valueOf itself. The raw cast is unchecked, so no ClassCastException is raised
            // here.
            return Enum.valueOf((Class<Enum>)Class.forName(className), enumConstantName);
        } catch (final ClassNotFoundException e) {
            throw new IllegalArgumentException("could not find the class with the name " + className, e);
        }
    }
    
    /**
     * Wrapper around a single constructor instance.
     *
     * Take constructor and wrap it, so we can replace it's instance at runtime. In case the constructor with current
     * signature can't be found at runtime we should provide a fallback method which will generate a new instance.
     */
    public static class ConstructorWrapperFactory<T> {

    	// Absent if the Constructor can't be found by its signature. In that case the factory will fall back
        // to the fallback added when constructing the wrapper
        private final @Nonnull Optional<Constructor<T>> mConstructor;
        
        // Only used for debugging purposes, returns a exception that was thrown when initialising the ConstructorWrapper
        // If this is not null then there was an exception which throw when finding the Constructor.
        private final @Nullable Exception mFailureCause;
        
        /**
         * The lookup runs once per factory. getDeclaredConstructor matches only constructors
         * declared on embeddedClass itself with exactly these parameter types, with no boxing or
         * subtype matching.
         */
        public ConstructorWrapperFactory(final Class<T> embeddedClass, final Class<?>... argumentTypes) {
        	Optional<Constructor<T>> immutableConstructor;
            Exception failureCause = null;
            try {
                // Try to find the constructor and make it accessible
                immutableConstructor = (Optional.of(embeddedClass.getDeclaredConstructor(argumentTypes)));
                // If setAccessible throws SecurityException, the constructor is treated as missing
                // even though it was found.
                immutableConstructor.get().setAccessible(true);
            } catch (final NoSuchMethodException | SecurityException ex) {
            	immutableConstructor = Optional.absent();
                failureCause = ex;
            } 
            mConstructor = immutableConstructor;
            mFailureCause = failureCause;
        }
        
        /**
         * If there's an exception when getting the constructor using reflection, the
         * exception will be wrapped up in this.
         */
        public @Nullable Throwable getFailureCause() {
            return mFailureCause;
        }
        
        /**
         * When the constructor exists, the fallback runs only if newInstance fails; see
         * ConstructorWrapperBase.
         */
        public @Nonnull ConstructorWrapper<T> makeConstructorWrapper(final Function<Object[], T> fallback) {
            if (!mConstructor.isPresent()) {
                // If the constructor could not be found and set as bound then
                // the object referenced by the wrapper is constructor is replaced with the the fallback in all instances
                return new ConstructorWrapper<T>() {
                    @Override
                    public T createNewInstance(final Object ... args) {
                        return fallback.apply(args);
                    }
                };
            } else {
                return new ConstructorWrapperBase<T>(mConstructor.get(), fallback);
            }
        }

        /**
         * Same as above, but the fallback returns null, so callers get null whenever the
         * constructor is missing or fails.
         */
        public @Nonnull ConstructorWrapper<T> makeConstructorWrapper() {
            final Function<Object[], T> emptyFallback = new Function<Object[], T>() {
                @Override
                public T apply(final Object[] arg0) {
                    return null;
                }
            };
            if (!mConstructor.isPresent()) {
                // If the constructor could not be found and set as bound then
                // the object referenced by the wrapper is constructor is replaced with the the fallback in all instances
                return new ConstructorWrapper<T>() {
                    @Override
                    public T createNewInstance(final Object ... args) {
                        return emptyFallback.apply(args);
                    }
                };
            } else {
                return new ConstructorWrapperBase<T>(mConstructor.get(), emptyFallback);
            }
        }
    }

    public interface ConstructorWrapper<T> {
        T createNewInstance(final Object ... args);
    }
    
    static class ConstructorWrapperBase<T> implements ConstructorWrapper<T> {

        private final @Nonnull Constructor<T> mConstructor;
        private final @Nonnull Function<Object[], T> mFallback;
        
        ConstructorWrapperBase(final @Nonnull Constructor<T> constructor, final @Nonnull Function<Object[], T> fallback) {
            mConstructor = Preconditions.checkNotNull(constructor, "Constructor");
            mFallback = Preconditions.checkNotNull(fallback, "Fallback");
        }
        
        @Override
        public T createNewInstance(final Object ... args) {
            try {
                // Wrong argument count or types surface as IllegalArgumentException, and a
                // throwing constructor body as InvocationTargetException. All four caught cases
                // return the fallback's result for the same args and drop the cause. Other errors,
                // such as ExceptionInInitializerError, propagate.
                return mConstructor.newInstance(args);
            } catch (final InstantiationException ex) {
                return mFallback.apply(args);
            } catch (final IllegalAccessException ex) {
                return mFallback.apply(args);
            } catch (final IllegalArgumentException ex) {
                return mFallback.apply(args);
            } catch (final InvocationTargetException ex) {
                return mFallback.apply(args);
            }
        }
    }
    
    /**
     * A helper class for accessing fields via Java reflection.
     */
    public static class FieldWrapper<T> {
        
        private final boolean mReflectionMissExpected;
        private final Object instance;
        private Optional<Field> field;
        
        /**
         * With this constructor a missing field makes construction throw IllegalStateException.
         */
        public FieldWrapper(final Class<?> clazz, final Object instance, final String fieldname) {
            this(clazz, instance, fieldname, !REFLECTION_MISS_EXPECTED);
        }
        
        @SuppressWarnings("unchecked")
        public FieldWrapper(final Class<?> clazz, final Object instance, final String fieldname, final boolean reflectionMissExpected) {
            this.mReflectionMissExpected = reflectionMissExpected;
            this.instance = instance;
            try {
                // getDeclaredField finds only fields declared on clazz itself, not inherited ones;
                // instance may be null for a static field.
                field = Optional.of(clazz.getDeclaredField(fieldname));
            } catch (final NoSuchFieldException e) {
                // Throws IllegalStateException unless a miss was expected; the log and the absent
                // field are reached only in the expected case.
                Preconditions.checkState(mReflectionMissExpected, "Required field could not be found via reflection: " + fieldname);
                DLog.exceptionf(e, "Field access won't be available for %s on %s", fieldname, clazz.getSimpleName());
                field = Optional.absent();
                return;
            }
            // A SecurityException from setAccessible is not caught and propagates out of the
            // constructor.
            field.get().setAccessible(true);
        }

        public void set(final T value) {
            if (!field.isPresent()) {
                // When a miss was expected, set is a silent no-op.
                Preconditions.checkState(mReflectionMissExpected, "Required field could not be accessed for setter");
                return;
            }
            try {
                // A value of the wrong type throws IllegalArgumentException, which is not caught.
                field.get().set(instance, value);
            } catch (final IllegalAccessException e) {
                if (!mReflectionMissExpected) {
                    throw new RuntimeException("Required field could not be accessed: " + field.get().getName(), e);
                }
            }
        }
        
        @SuppressWarnings("unchecked")
        public T get() {
            if (!field.isPresent()) {
                // When a miss was expected this returns null, which looks the same as a field
                // holding null.
                Preconditions.checkState(mReflectionMissExpected, "Required field could not be accessed for getter");
                return null;
            }
            try {
                // Unchecked cast: a type mismatch shows up as ClassCastException where the caller
                // uses the result, not here.
                return (T) field.get().get(instance);
            } catch (final IllegalAccessException e) {
                if (!mReflectionMissExpected) {
                    throw new RuntimeException("Required field could not be accessed: " + field.get().getName(), e);
                } else {
                    return null;
                }
            }
        }
    }

    public static class MethodWrapperFactory<T> {
        private final Optional<Method> mMethod;

        /**
         * The exception thrown while looking up the method, or null if it was found.
         */
        private final Exception mFailureCause;

        private final FallbackFunction<Object[], T> mNoOpFallback = new FallbackFunction<Object[], T>() {
            @Override
            public T run(final @Nonnull Object instance, final @Nullable Object[] args) {
                return null;
            }
        };

        private final MethodWrapper<T> mNoOpMethodWrapper = new ReflectionUtils.MethodWrapper<T>() {
            @Override
            public T call(final Object... arguments) {
                return null;
            }
        };

        /**
         * Unlike FieldWrapper, a miss here never throws; when unexpected it is only logged.
         */
        public MethodWrapperFactory(final boolean reflectionMissExpected, final Class<?> clazz, final String methodName, final Class<?>... parameterTypes) {
            Optional<Method> immutableMethod;
            Exception failureCause = null;

            try {
                immutableMethod = Optional.of(clazz.getDeclaredMethod(methodName, parameterTypes));
                // If setAccessible throws SecurityException, the method is treated as missing.
                immutableMethod.get().setAccessible(true);
            } catch (final NoSuchMethodException | SecurityException ex) {
                immutableMethod = Optional.absent();
                failureCause = ex;
            }

            if (!reflectionMissExpected && failureCause != null) {
                DLog.exceptionf(failureCause, "EXCEPTION! Failed to find the method and set it to accessible");
            }

            mMethod = immutableMethod;
            mFailureCause = failureCause;
        }

        /**
         * If there's an exception when getting the method using reflection, the
         * exception will be wrapped up in this.
         */
        public @Nullable Throwable getFailureCause() {
            return mFailureCause;
        }

        public @Nonnull MethodWrapper<T> createForInstance(final Object instance) {
            if (!mMethod.isPresent()) {
                // The shared no-op wrapper ignores instance and arguments and always returns null.
                return mNoOpMethodWrapper;
            } else {
                return new MethodWrapperBase<T>(instance, mMethod.get(), mNoOpFallback);
            }
        }

        public @Nonnull MethodWrapper<T> createForInstance(final Object instance, final FallbackFunction<Object[], T> fallback) {
            if (!mMethod.isPresent()) {
                // If the method could not be found and set as bound then
                // the object referenced by the wrapper is method is replaced with the the fallback in all instances
                return new MethodWrapper<T>() {
                    @Override
                    public T call(final Object ... arguments) {
                        return fallback.run(instance, arguments);
                    }
                };
            } else {
                return new MethodWrapperBase<T>(instance, mMethod.get(), fallback);
            }
        }
    }

    public interface MethodWrapper<T> {
        T call(final Object ... args);
    }

    public interface FallbackFunction<F, T> {
        @Nullable T run(final @Nonnull Object instance, final @Nullable F arguments);
    }

    static class MethodWrapperBase<T> implements MethodWrapper<T> {

        private final @Nonnull Object mInstance;
        private final @Nonnull Method mMethod;
        private final @Nonnull FallbackFunction<Object[], T> mFallback;

        MethodWrapperBase(final @Nonnull Object instance, final @Nonnull Method method, final @Nonnull FallbackFunction<Object[], T> fallback) {
            // A null instance is rejected here even for a static method.
            mInstance = Preconditions.checkNotNull(instance, "Instance");
            mMethod = Preconditions.checkNotNull(method, "Method");
            mFallback = Preconditions.checkNotNull(fallback, "Fallback");
        }

        @SuppressWarnings("unchecked")
        @Override
        public T call(final Object ... args) {
            try {
                // IllegalArgumentException for wrong arguments is not caught and propagates,
                // unlike in ConstructorWrapperBase. For InvocationTargetException the underlying
                // cause is what gets logged.
                return (T) mMethod.invoke(mInstance, args);
            } catch (final IllegalAccessException ex) {
                DLog.exceptionf(ex, "Exception was thrown when calling when invoking %s", mMethod.getName());
            } catch (final InvocationTargetException ex) {
                DLog.exceptionf(ex.getCause(), "Exception was thrown when calling when invoking %s", mMethod.getName());
            }
            // Reached only after one of the two caught failures; the fallback receives the same
            // instance and args.
            return mFallback.run(mInstance, args);
        }
    }
}
