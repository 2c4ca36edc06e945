package jp.norbeza.smartphone.fukuishimbun.ui.category.loco;

/**
 * One row of the local tab: type picks the row layout (90 header, 10 update time, 13 UV,
 * 14 blood type, 15 horoscope, 16/17 weather, 18 fortune), with a title and an optional subtitle.
 */
public class LocoMenuItem {
    public int type;
    public String title;
    public String subTitle;

    public LocoMenuItem(int type, String title) {
        this.type = type;
        this.title = title;
    }

    public LocoMenuItem(int type, String title, String subTitle) {
        this(type, title);
        this.subTitle = subTitle;
    }
}
