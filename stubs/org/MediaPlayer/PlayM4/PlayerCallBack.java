// Stand-in for the video player library's callback interfaces (not served), as the app implements them.
package org.MediaPlayer.PlayM4;

public class PlayerCallBack {

    public interface PlayerPlayEndCB {
        void onPlayEnd(int port);
    }

    public interface PlayerFileRefCB {
        void onFileRefDone(int port);
    }

    public interface PlayerDisplayCB {
        void onDisplay(int port, byte[] frame, int frameSize, int width, int height, int timeStamp, int frameType,
                       int frameNumber);
    }

    public interface PlayerPreRecordCB {
        void onPreRecord(int port, byte[] data, int dataLen);
    }
}
