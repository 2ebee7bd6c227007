package callbacks;

/**
 * The answer of a two-button confirm dialog: the positive button confirms, the negative one
 * cancels.
 */
public interface DialogCallback {
    void onConfirmed();

    void onCancelled();
}
