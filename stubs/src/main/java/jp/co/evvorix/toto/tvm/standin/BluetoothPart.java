package jp.co.evvorix.toto.tvm.standin;

import android.os.IBinder;

public class BluetoothPart extends Part {

    BluetoothPart(ManagerServiceStandIn service) {
        super(service);
    }

    @Override
    IBinder binderFor(int handle) {
        return null;
    }
}
