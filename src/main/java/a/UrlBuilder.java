/*
 * Wraps a StringBuilder behind a fluent of/append/toString chain; append returns the same
 * instance, so each call adds to one buffer, and append(null) adds the text "null".
 */
package a;

/**
 * Builds a text piece by piece: UrlBuilder.of("Config version: ").append(3).toString().
 */
public final class UrlBuilder {
    private final StringBuilder builder;

    private UrlBuilder(String start) {
        this.builder = new StringBuilder(start);
    }

    public static UrlBuilder of(String start) {
        return new UrlBuilder(start);
    }

    public UrlBuilder append(Object part) {
        builder.append(part);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
