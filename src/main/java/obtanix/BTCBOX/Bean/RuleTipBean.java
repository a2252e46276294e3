package obtanix.BTCBOX.Bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 跑马灯、弹框 data bean
 */

public class RuleTipBean implements Parcelable{

    private String position;//  "位置,1行情,2充币,3提币",
    private String msg;//  "消息",
    private String title;//  "主题",
    private String needConfirm;//  "是否需要确认 0:不需要 1:需要",
    private String msgID;//   "消息ID",
    private String showType; // "1 跑马灯，2弹框"

    public static final String RESULT_STR = "RuleTip_Ensure";


    public RuleTipBean() {
    }

    /**
     * Read order must match writeToParcel exactly: position, msg, title, needConfirm, msgID,
     * showType.
     */
    protected RuleTipBean(Parcel in) {
        position = in.readString();
        msg = in.readString();
        title = in.readString();
        needConfirm = in.readString();
        msgID = in.readString();
        showType = in.readString();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild beans and arrays from a Parcel.
     */
    public static final Creator<RuleTipBean> CREATOR = new Creator<RuleTipBean>() {
        @Override
        public RuleTipBean createFromParcel(Parcel in) {
            return new RuleTipBean(in);
        }

        @Override
        public RuleTipBean[] newArray(int size) {
            return new RuleTipBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order mirrors the Parcel constructor; reordering either side shifts every field
        // into the wrong slot.
        dest.writeString(position);
        dest.writeString(msg);
        dest.writeString(title);
        dest.writeString(needConfirm);
        dest.writeString(msgID);
        dest.writeString(showType);
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    /**
     * True only for the exact string "1"; null, "0" or any other value means no confirmation.
     */
    public boolean isNeedConfirm() {
        return TextUtils.equals(needConfirm , "1");
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTitle() {
        // Never returns null: a null or empty title becomes an empty string.
        return TextUtils.isEmpty(title) ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNeedConfirm() {
        return needConfirm;
    }

    public void setNeedConfirm(String needConfirm) {
        this.needConfirm = needConfirm;
    }

    public String getMsgID() {
        return msgID;
    }

    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    @Override
    public String toString() {
        // msgID and showType do not appear in this output.
        return "RuleTipBean{" +
                "position='" + position + '\'' +
                ", msg='" + msg + '\'' +
                ", title='" + title + '\'' +
                ", needConfirm='" + needConfirm + '\'' +
                '}';
    }
}
