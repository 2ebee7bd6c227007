/*
 * Several statuses share the same int value, so that value cannot tell them apart.
 */
package app.editor;

public enum EditStatus {
    UNEDITED(0),
    EDITING(1),
    SENDING(2),
    SENT(0),
    OTHER_EDITING(1),
    OTHER_SENDING(1),

    RECIEVED(0);

    private final int value;

    private EditStatus(int value) {
        this.value = value;
    }

}
