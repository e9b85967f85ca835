package ir.evtenix.app.webarts.bazar.sheshom;

/**
 * Holds one chapter's id, name and nickname, set once in the constructor and read through getters,
 * with no setters.
 */
public class ModelChapter {
    private int chapter_id;
    private String chapter_name;
    private String chapter_nickname;

    public ModelChapter(int chapter_id, String chapter_name, String chapter_nickname) {
        this.chapter_id = chapter_id;
        this.chapter_name = chapter_name;
        this.chapter_nickname = chapter_nickname;
    }

    public int getChapter_id() {
        return chapter_id;
    }

    public String getChapter_name() {
        return chapter_name;
    }

    public String getChapter_nickname() {
        return chapter_nickname;
    }
}
