// Stand-in for the host platform's command interface: a Cmd that returns its result when run.
package com.engine.core.interfaces;

public interface Command<T> {
    T execute();
}
