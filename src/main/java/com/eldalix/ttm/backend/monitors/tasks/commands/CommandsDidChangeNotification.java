package com.eldalix.ttm.backend.monitors.tasks.commands;

/**
 * Posted on MonitorComm's event bus whenever the stored commands change. It has no fields; its type
 * alone routes it to the subscribers (CommandsManager, CommandPlayer).
 */
public class CommandsDidChangeNotification {
}
