/*
 * Names the actions the channels log. Callers pass a constant's toString, which is its name, for
 * example "ActionDrop".
 */
package tv.belsario.sync.logging;

/**
 * Tags for the sync channels' log lines, naming the channel action a line reports.
 */
public enum LogActionTag {
    ActionConnect,
    ActionConnectSuccess,
    ActionConnectFailure,
    ActionDisconnect,
    ActionOnDisconnection,
    ActionSend,
    ActionReceive,
    ActionDrop
}
