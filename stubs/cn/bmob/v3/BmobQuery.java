// Stand-in for the Bmob backend SDK: with no server here, every query answers with an error.
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

public class BmobQuery<T> {

    public void getObject(String objectId, QueryListener<T> listener) {
        listener.done(null, new BmobException("no Bmob server here"));
    }
}
