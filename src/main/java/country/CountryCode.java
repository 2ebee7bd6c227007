package country;

/**
 * Country codes the build compares against. Only CN is asked for.
 */
public enum CountryCode {
    CN("CN");

    private final String code;

    CountryCode(String code) {
        this.code = code;
    }

    public final String getCode() {
        return code;
    }
}
