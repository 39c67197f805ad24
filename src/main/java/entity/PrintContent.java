package entity;

/**
 * One row of a TSC label: its content (text, or a 2D code's text), alignment and font size. A new
 * row is an empty left-aligned normal-size text row, which the row editor then fills in.
 */
public class PrintContent {

    public enum ContentType {
        Text, D2Code
    }

    public enum Alignment {
        Left, Center, Right
    }

    /** Normal size, or double width and height. */
    public enum Font {
        nolmar, doubel
    }

    /**
     * content starts as "", not null; setContent and the full constructor can still store null.
     */
    private ContentType contentType = ContentType.Text;
    private String content = "";
    private Alignment alignment = Alignment.Left;
    private Font font = Font.nolmar;

    public PrintContent() {
    }

    /**
     * No checks: null arguments are stored as given, in place of the defaults the no-argument
     * constructor keeps.
     */
    public PrintContent(ContentType contentType, String content, Alignment alignment, Font font) {
        this.contentType = contentType;
        this.content = content;
        this.alignment = alignment;
        this.font = font;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }
}
