/*
 * Bundles one tutor's id, name, image reference, city and short text. All are set once by the
 * constructor and read back through getters, and no method here changes them.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

/**
 * Read-only holder for one tutor of the list; the short text is the tutor's book.
 */
public class ModelTeachers {
    private int teacher_id;
    private String teacher_name;
    private String teacher_image;
    /**
     * The city is kept as plain text, not as a ModelCity id, so a tutor row carries no link to a
     * ModelCity object.
     */
    private String teacher_city;
    private String teacher_mini_txt;

    public ModelTeachers(int teacher_id, String teacher_name, String teacher_image, String teacher_city, String teacher_mini_txt) {
        this.teacher_id = teacher_id;
        this.teacher_name = teacher_name;
        this.teacher_image = teacher_image;
        this.teacher_city = teacher_city;
        this.teacher_mini_txt = teacher_mini_txt;
    }

    public int getTeacher_id() {
        return teacher_id;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public String getTeacher_image() {
        return teacher_image;
    }

    public String getTeacher_city() {
        return teacher_city;
    }

    public String getTeacher_mini_txt() {
        return teacher_mini_txt;
    }
}
