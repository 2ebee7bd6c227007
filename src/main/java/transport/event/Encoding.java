/*
 * Wraps a non-null name as a value object that can be created only through of(), with equality and
 * hashing taken from the name.
 */
package transport.event;

public final class Encoding {
    private final String name;

    private Encoding(String name) {
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        this.name = name;
    }

    public String toString() {
        return "Encoding{name=\"" + this.name + "\"}";
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Encoding)) {
            return false;
        }
        return this.name.equals(((Encoding) o).name);
    }

    public int hashCode() {
        // XOR with 1000003 keeps the hash a pure function of the name, so equal names always give
        // equal hashes.
        return this.name.hashCode() ^ 1000003;
    }

    public static Encoding of(String name) {
        return new Encoding(name);
    }

    public String getName() {
        return this.name;
    }
}
