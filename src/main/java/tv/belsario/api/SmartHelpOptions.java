/*
 * A public mutable bit field. The default 4 | 8 = 12 enables both subflows, and clearing one, for
 * example with enabledSubflows &= ~SUBFLOW_SMART_INSTALL, leaves 4.
 */
package tv.belsario.api;

/**
 * Options of a smartHelp call. enabledSubflows is a bit set of the help subflows that may run:
 * 4 = cast introduction, 8 = smart install.
 */
public class SmartHelpOptions {

    public static final int SUBFLOW_CAST_INTRODUCTION = 4;
    public static final int SUBFLOW_SMART_INSTALL = 8;

    public int enabledSubflows = SUBFLOW_CAST_INTRODUCTION | SUBFLOW_SMART_INSTALL;
}
