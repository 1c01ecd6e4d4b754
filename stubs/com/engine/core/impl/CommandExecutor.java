// Stand-in for the host platform's command executor: runs a Cmd and returns its result.
package com.engine.core.impl;

import com.engine.core.interfaces.Command;

public class CommandExecutor {
    public <T> T execute(Command<T> command) {
        return command.execute();
    }
}
