package ir.evtenix.app.webarts.bazar.sheshom;

/**
 * Holds one comment's id, text, number and reply value, set once in the constructor. The number is
 * kept as a string and reply as an int, and there are no setters.
 */
public class ModelComment {
    private int comment_id;
    private String comment_text;
    private String comment_number;
    private int reply;

    public ModelComment(int comment_id, String comment_text, String comment_number, int reply) {
        this.comment_id = comment_id;
        this.comment_text = comment_text;
        this.comment_number = comment_number;
        this.reply = reply;
    }

    public int getComment_id() {
        return comment_id;
    }

    public String getComment_text() {
        return comment_text;
    }

    public String getComment_number() {
        return comment_number;
    }

    public int getReply() {
        return reply;
    }
}
