/*
 * Keeps recently used phrases in one vector, with the most recent at the end and at most 5000
 * entries.
 */
package app.pinyin;

import java.util.Vector;

public final class InputHistory {
    private Vector current;

    private Vector history = new Vector();

    public InputHistory() {
        // The field initializer has already made history empty, so this branch always runs.
        if ((this.history == null) || (this.history.isEmpty())) {
            this.history = new Vector();
            this.current = new Vector();
            this.history.addElement(this.current);
        } else {
            this.current = ((Vector) this.history.elementAt(0));
        }
    }

    public final Vector getCurrent() {
        return this.current;
    }

    /**
     * Moves an existing phrase to the end or appends a new one, then trims the oldest entries from
     * the front.
     */
    public final void addEntry(String phrase) {
        if (this.current.contains(phrase)) {
            this.current.removeElement(phrase);
        }
        this.current.addElement(phrase);
        while (this.current.size() > 5000)
            this.current.removeElementAt(0);
    }

    public final void setCurrent(Vector vector) {
        // Stores a clone, so later changes to the caller's vector are not seen here.
        this.current = ((Vector) vector.clone());
    }
}
