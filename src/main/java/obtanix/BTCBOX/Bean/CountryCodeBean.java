/*
 * Country calling-code list response: data holds one entry per code, each exposing only iso.
 */
package obtanix.BTCBOX.Bean;

import java.util.List;

/**
 * /index/index/suffix 返回的国家区号列表，iso 为区号数字（如 "81"）。
 */
public class CountryCodeBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String iso;

        public String getIso() {
            return iso;
        }
    }
}
