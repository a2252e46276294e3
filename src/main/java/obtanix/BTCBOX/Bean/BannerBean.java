/*
 * Describes the home banner response: data holds a list of slides, and each slide gives an image
 * address and the address to open when tapped. No setters or constructors set the fields; they are
 * only read through getters.
 */
package obtanix.BTCBOX.Bean;

import java.util.List;

/**
 * 首页轮播图（/index/appflag）：data.slide[] 每项有图片地址 img 和点击地址 url。
 */
public class BannerBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<slide> slide;

        public List<slide> getSlide() {
            return slide;
        }
    }

    public static class slide {
        private String img;
        private String url;

        public String getImg() {
            return img;
        }

        public String getUrl() {
            return url;
        }
    }
}
