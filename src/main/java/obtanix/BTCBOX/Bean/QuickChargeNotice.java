/*
 * Immutable text block for the quick-charge notice area: a title, a heading for the record list
 * and the notice body, fixed at construction and read through getters.
 */
package obtanix.BTCBOX.Bean;

/**
 * 便捷充值列表里的留意事项一行：标题、记录列表的标题、注意事项正文。
 */
public class QuickChargeNotice {
    private String title;
    private String titleNotice;
    private String notice;

    public QuickChargeNotice(String title, String titleNotice, String notice) {
        this.title = title;
        this.titleNotice = titleNotice;
        this.notice = notice;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleNotice() {
        return titleNotice;
    }

    public String getNotice() {
        return notice;
    }
}
