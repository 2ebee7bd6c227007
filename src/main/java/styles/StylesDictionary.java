package styles;

/**
 * The styles an {@link app.action.Action} is executed against.
 */
public class StylesDictionary {
}
