// Small working replacement of the old xUtils 2 (com.lidroid.xutils) for this build.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

/** Form fields of a request body, kept in the order added. */
public class RequestParams {
    private final List<String[]> bodyParams = new ArrayList<>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }
}
