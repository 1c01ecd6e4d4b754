// Stand-in for the host platform's service base class: gives each service a command executor.
package com.engine.core.impl;

public class Service {
    protected CommandExecutor commandExecutor = new CommandExecutor();
}
