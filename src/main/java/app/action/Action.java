/*
 * Abstract base for an operation with a position and a count, applied to a styles dictionary
 * through execute.
 */
package app.action;

import styles.StylesDictionary;

public abstract class Action {
    public final int position;
    public final int count;

    public Action(int position, int count) {
        this.position = position;
        this.count = count;
    }

    public abstract void execute(StylesDictionary stylesDictionary);
}
