package app.common.text.util;

/**
 * Chained string building: TextBuilder.of("a").append("b").toString() gives "ab".
 */
public class TextBuilder {

    public final StringBuilder builder;

    public TextBuilder(String start) {
        this.builder = new StringBuilder(start);
    }

    public static TextBuilder of(String start) {
        return new TextBuilder(start);
    }

    public TextBuilder append(String text) {
        builder.append(text);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
