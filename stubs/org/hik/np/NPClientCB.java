// Stand-in for the stream client library's callback interfaces (not served), as the app implements them.
package org.hik.np;

public class NPClientCB {

    public interface NPCDataCB {
        void onNPCData(int handle, int dataType, byte[] data, int dataLen, byte[] userData);
    }

    public interface NPCMsgCB {
        void onNPCMsg(int handle, int msgType, byte[] data, int dataLen, byte[] userData);
    }
}
