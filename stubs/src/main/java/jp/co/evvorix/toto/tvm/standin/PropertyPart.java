package jp.co.evvorix.toto.tvm.standin;

import android.os.IBinder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PropertyPart extends Part {

    private final Map<String, String> store_ = new ConcurrentHashMap<String, String>();

    PropertyPart(ManagerServiceStandIn service) {
        super(service);
    }

    public String get(String key) {
        return store_.get(key);
    }

    public void put(String key, String value) {
        store_.put(key, value);
    }

    @Override
    IBinder binderFor(int handle) {
        return null;
    }
}
