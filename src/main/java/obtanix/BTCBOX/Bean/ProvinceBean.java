/*
 * Immutable picker item whose fields are fixed in the constructor. The picker shows name, a caller
 * reads id back to send to the server, and description carries the extra key.
 */
package obtanix.BTCBOX.Bean;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * 选择器(OptionsPickerView)的一项：id 为提交给服务器的值，name 为显示的文字，
 * description 多用来存国家的 key 或地址的 wiid。
 */
public class ProvinceBean implements IPickerViewData {
    private long id;
    private String name;
    private String description;
    private String others;

    public ProvinceBean(long id, String name, String description, String others) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.others = others;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    //选择器上显示的文字
    @Override
    public String getPickerViewText() {
        // The picker library calls this for each row label, so a row shows exactly name.
        return name;
    }
}
