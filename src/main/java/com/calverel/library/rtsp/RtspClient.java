/*
 * Keeps one non-blocking TCP connection to a device and exchanges framed JSON text over it.
 * sendMessage encrypts the body unless the id is 1, prefixes a 12-byte header and queues the frame
 * on SendThread, which copies each frame into sendBuffer and writes it through onStart. Incoming
 * data is handled on this thread: run polls the selector, connectable keys go to onReadable to
 * finish the connection, and readable keys go to onWritable, which drains the socket through
 * receive and hands the text to the ValueListener. A read-write lock guards socketChannel, and
 * close holds the write lock while it closes and nulls the channel.
 */
package com.calverel.library.rtsp;

import android.text.TextUtils;

import com.calverel.library.CalverelClient;
import com.hikvision.encryptelibrary.AESUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/*===================================================================================================
=                               RtspClient(TCP) realized                                  =
===================================================================================================*/
public class RtspClient extends Thread implements SelectorHandler {
    private ValueListener listener;
    private static final String TAG = RtspClient.class.getSimpleName();
    /**
     * Size of both direct buffers. One receive call returns at most this many bytes, and a whole
     * frame must fit in this many bytes to be copied into sendBuffer.
     */
    private static final int BUFFER_SIZE = 8192;
    private static final int MAX_CONNECT_ATTEMPTS = 10;
    private final InetSocketAddress remoteAddress;

    private Selector selector;
    /**
     * Set by close; run stops polling once it is true.
     */
    private AtomicBoolean closed;
    private SocketChannel socketChannel;
    private final ByteBuffer sendBuffer;
    private final ByteBuffer receiveBuffer;

    private SendThread sendThread;
    private int connectCount = 0;
    private String token;
    /**
     * Every use of socketChannel outside close takes the read lock. close takes the write lock, so
     * the channel is not closed or nulled while another thread reads from it or connects on it.
     */
    private ReadWriteLock rwLock = new ReentrantReadWriteLock();

    /**
     * Opens the selector and socket and starts the send thread. The selector loop in run only
     * begins once the caller starts this thread as well.
     */
    public RtspClient(InetSocketAddress serverAddress, InetSocketAddress localAddress) {
        listener = null;
        remoteAddress = serverAddress;
        sendThread = new SendThread();
        sendBuffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
        receiveBuffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
        if (this.selector == null) {
            try {
                this.selector = Selector.open();
            } catch (IOException e) {
                DebugLog.error(TAG, "IOException : " + e.toString());
            }
        }
        openSocket();
        sendThread.start();
        closed = new AtomicBoolean(false);
    }

    /**
     * Starts a non-blocking connect. connect usually returns false here, and the connection is
     * completed later in onReadable when the selector reports the key connectable. The channel is
     * registered with this object as its attachment, which pollSelector casts back to
     * SelectorHandler.
     */
    private void openSocket() {
        DebugLog.info(TAG, "startup");
        try {
            socketChannel = SocketChannel.open();
            socketChannel.socket().setSoTimeout(9000);
            socketChannel.configureBlocking(false);
            socketChannel.socket().setReuseAddress(true);
            if (socketChannel.connect(remoteAddress)) {//let it connect to cam
                DebugLog.info(TAG, "success connect to : " + remoteAddress);
            } else {
                DebugLog.info(TAG, "try to connect : " + remoteAddress);
            }
            socketChannel.register(selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE | SelectionKey.OP_CONNECT, this);//regist to selector
            DebugLog.info(TAG, "socket open success");
        } catch (IOException e) {
            DebugLog.error(TAG, "IOException : " + e.toString());
        }
    }

    /**
     * Drops frames still waiting in the send stack. A frame SendThread has already popped is still
     * written.
     */
    public void clearSendQueue() {
        sendThread.clearQueue();
    }

    // 12-byte header: 4-byte magic, 4-byte message id, 4-byte body length
    private byte[] buildHeader(int msgId, int bodyLength) {
        byte[] header_bytes = new byte[12];
        byte[] header = new byte[]{65, 66, 66, 67};
        System.arraycopy(header, 0, header_bytes, 0, header.length);

        // Only the first four bytes from intToBytes are copied, into offsets 4 to 7. The body
        // length goes into offsets 8 to 11.
        byte[] msg_id = DataUtils.intToBytes(msgId);
        System.arraycopy(msg_id, 0, header_bytes, 4, 4);

        byte[] length = DataUtils.intToBytes(bodyLength);
        System.arraycopy(length, 0, header_bytes, 8, 4);
        return header_bytes;
    }

    public void setToken(String s_token) {
        token = s_token;
    }

    /**
     * Every id other than 1 goes through AESUtils.encrypt with the current token, so setToken must
     * come first for those. Id 1 is sent as given. A null or empty body is dropped without logging.
     */
    public void sendMessage(int msgId, String jsonBody) {
        if (1 != msgId) {
            String encodeData = AESUtils.encrypt(jsonBody, token);
            jsonBody = encodeData;
        }

        if (!TextUtils.isEmpty(jsonBody)) {

            // The length field counts the body's encoded bytes from getBytes, not its characters.
            // For id 1 with body "{}", the frame is 12 + 2 = 14 bytes.
            byte[] headerBuffer = buildHeader(msgId, jsonBody.getBytes().length);
            String str = DataUtils.bytesToString(headerBuffer) + jsonBody;
            DebugLog.info(CalverelClient.TAG, "send data is " + str);

            byte[] dataBuffer = new byte[headerBuffer.length + jsonBody.getBytes().length];
            System.arraycopy(headerBuffer, 0, dataBuffer, 0, headerBuffer.length);
            System.arraycopy(jsonBody.getBytes(), 0, dataBuffer, headerBuffer.length, jsonBody.getBytes().length);
            sendPacket(msgId, dataBuffer);
            return;
        }
        return;
    }

    /**
     * Frames with null or empty data are logged and not queued. The msgId travels with the frame
     * so SendThread can report which id failed.
     */
    public void sendPacket(int msgId, byte[] data) {
        if (data != null && data.length >= 1) {
            SendPacket packet = new SendPacket();
            packet.setMsgId(msgId);
            packet.setData(data);
            sendThread.enqueue(packet);
            return;
        }
        DebugLog.error(TAG, "addSendData null");
        return;
    }

    /**
     * Called only from SendThread after it has filled and flipped sendBuffer. A non-blocking write
     * can send part of the buffer, so it loops until nothing remains, spinning while the socket
     * cannot take more data. When the channel is not connected, the frame is dropped with a log
     * line.
     */
    @Override
    public void onStart() throws IOException {
        DebugLog.info(TAG, "write");
        if (isConnected()) {
            int write_ret = 0;
            while (this.sendBuffer.hasRemaining()) {
                write_ret += this.socketChannel.write(this.sendBuffer);
            }
            DebugLog.info(TAG, "write ret : " + write_ret);
            return;
        }
        DebugLog.error(TAG, "socket is null or device not connected");
        return;
    }

    /**
     * Drains whatever the socket holds right now into receiveBuffer and returns a copy. Returns
     * null when nothing was read, when the channel is not connected, or when read throws.
     */
    private byte[] receive() {
        DebugLog.info(TAG, "receive");
        if (isConnected()) {
            try {

                int ret = 0;
                synchronized (this.receiveBuffer) {
                    int size_total = 0;
                    this.receiveBuffer.clear();
                    this.rwLock.readLock().lock();//to lock
                    try {
                        // read returns 0 when no more data is waiting or receiveBuffer is full,
                        // and -1 at end of stream; either ends the loop. For example, reads of 100
                        // and 50 followed by 0 give size_total 150 and a 150-byte array.
                        while (true) {
                            ret = this.socketChannel.read(this.receiveBuffer);
                            if (ret <= 0) {
                                break;
                            }
                            size_total += ret;

                        }
                        DebugLog.info(TAG, "read size is " + size_total);
                    } finally {
                        this.rwLock.readLock().unlock();//to unlock
                        this.receiveBuffer.flip();
                    }
                    if (size_total > 0) {
                        byte[] returnBuffer = new byte[size_total];
                        this.receiveBuffer.get(returnBuffer);
                        return returnBuffer;
                    } else {
                        DebugLog.error(TAG, "receiver buffer is empty");
                        return null;
                    }
                }

            } catch (IOException e) {
                DebugLog.error(TAG, "IOException : " + e.toString());
                return null;
            }
        }
        DebugLog.error(TAG, "socket is null or device not connected");
        return null;
    }

    /**
     * Tests socketChannel under the read lock, so close cannot null it between the null test and
     * the isConnected call.
     */
    public boolean isConnected() {
        rwLock.readLock().lock();
        if (this.socketChannel == null) {
            DebugLog.error(TAG, "socket channel is null");
        }
        if (this.socketChannel != null && !this.socketChannel.isConnected()) {
            DebugLog.error(TAG, "socket is not connected!");
        }
        boolean connected = this.socketChannel != null && this.socketChannel.isConnected();
        rwLock.readLock().unlock();
        DebugLog.info(TAG, "isConnected return " + connected);
        return connected;
    }

    /**
     * Waits up to one second for ready keys. On a timeout, a selector exception or a null
     * selector, nothing is dispatched.
     */
    private void pollSelector() {
        int numKeys = 0;
        try {
            if (this.selector == null) {
                return;
            }
            numKeys = this.selector.select(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (numKeys > 0) {

            Iterator<SelectionKey> iterator = this.selector.selectedKeys().iterator();
            while (iterator.hasNext()) {
                SelectionKey key = iterator.next();
                // The selector never clears its selected-key set itself. Without this removal, the
                // same key would be handled again on the next poll.
                iterator.remove();//remove the key from selected key collection
                if (key.isValid()) {//if key regist to selector
                    SelectorHandler selectorHandler = (SelectorHandler) key.attachment();
                    try {
                        // Connectable keys go to onReadable, which completes the connect, and
                        // readable keys go to onWritable, which reads. A key selected only for
                        // write readiness matches neither branch, because writes are done by
                        // SendThread.
                        if (key.isConnectable()) {
                            selectorHandler.onReadable(key);
                        } else if (key.isReadable()) {
                            selectorHandler.onWritable(key);
                        }
                    } catch (Exception e) {
                        // onReadable can throw from finishConnect while it holds the read lock.
                        // Releasing the lock here lets close take the write lock later. The key is
                        // then cancelled, so this channel is no longer polled.
                        if (((ReentrantReadWriteLock) rwLock).getReadHoldCount() > 0) {
                            rwLock.readLock().unlock();
                        }
                        selectorHandler.onError(e);
                        key.cancel();
                    }
                }
            }
        }
    }

    /**
     * Takes the write lock so it waits for current readers of socketChannel. Interrupting
     * sendThread ends its loop, and setting closed stops run. run itself calls close after its
     * loop; on that second call socketChannel is already null, so close only closes the
     * already-closed selector again, which has no effect, and returns.
     */
    public void close() {

        rwLock.writeLock().lock();
        DebugLog.info(TAG, "closeRtsp");
        sendThread.interrupt();
        closed.set(true);
        if (this.selector != null) {
            try {
                this.selector.close();
            } catch (IOException e) {
                DebugLog.error(TAG, "IOException : " + e.toString());
            }
        }

        if (this.socketChannel == null) {
            DebugLog.info(TAG, "socketChannel is null");
            rwLock.writeLock().unlock();
            return;
        }
        try {
            this.socketChannel.close();
            DebugLog.info(TAG, "socket close success");
        } catch (IOException e) {
            DebugLog.error(TAG, "IOException : " + e.toString());
        } finally {
            // Nulled even if close threw, so isConnected reports false from here on. This finally
            // also releases the write lock on this path.
            this.socketChannel = null;
            DebugLog.info(TAG, "finish close socket");
            rwLock.writeLock().unlock();
        }
    }

    @Override
    public void run() {
        // Polls and then sleeps 50 ms, so a close from another thread is noticed within roughly
        // one select timeout plus the sleep.
        while (!closed.get()) {
            try {
                pollSelector();
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                    DebugLog.error(TAG, e.toString());
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        DebugLog.debug(TAG, "close rtsp in RTSPClient thread");
        close();
    }

    /**
     * When already connected, it counts calls: with connectCount at 0 to 9 it only increments, and
     * on the call that finds 10 it resets the count to 0 and runs finishConnect again. When not
     * connected, it resets the count, calls finishConnect and retries every 300 ms until the
     * channel reports connected, holding up the selector thread meanwhile. A failed connect makes
     * finishConnect throw, which pollSelector turns into onError and key cancellation.
     */
    @Override
    public void onReadable(SelectionKey key) throws IOException {
        DebugLog.info(TAG, "connect");
        if (isConnected()) {
            int i = this.connectCount;
            this.connectCount = i + 1;
            if (i >= 10) {
                this.connectCount = 0;
                // socketChannel is read under the read lock and then used through a local copy, so
                // the retry loop runs without holding the lock.
                rwLock.readLock().lock();
                this.socketChannel.finishConnect();
                SocketChannel channel = this.socketChannel;
                rwLock.readLock().unlock();
                while (true) {
                    if (channel.isConnected()) {
                        break;
                    }
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    channel.finishConnect();
                }
            }
        } else {
            this.connectCount = 0;
            rwLock.readLock().lock();
            this.socketChannel.finishConnect();
            SocketChannel channel = this.socketChannel;
            rwLock.readLock().unlock();
            while (true) {
                if (channel.isConnected()) {
                    break;
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
                channel.finishConnect();
            }
        }
    }

    @Override
    public void onError(Exception ex) {
        ex.printStackTrace();
    }

    /**
     * Called for readable keys. Passes the received text to the listener with id 0, so
     * setValueListener must be called before any data arrives. A null from receive, for example at
     * end of stream, cancels the key, and reading on this channel stops.
     */
    @Override
    public void onWritable(SelectionKey key) throws IOException {
        byte[] data_buffer = receive();
        if (data_buffer != null) {
            String recvJsonBody = DataUtils.bytesToString(data_buffer);

            this.listener.onValue(recvJsonBody,0);
        } else {
            key.cancel();
        }
    }

    public void setValueListener(ValueListener valueListener) {
        this.listener = valueListener;
    }

    /**
     * Writes queued frames one at a time on its own thread, so callers of sendMessage never wait
     * on the socket.
     */
    private class SendThread extends Thread {
        private static final long INITIAL_TIMESTAMP = 0;
        private boolean running;
        private final Object lock;
        /**
         * Shared with callers of enqueue and clearQueue on other threads. The order in which
         * frames come out is whatever BoundedStack.pop returns.
         */
        private BoundedStack sendStack;
        private int lastMsgId;
        private long lastSendTime;

        public SendThread() {
            lastSendTime = INITIAL_TIMESTAMP;
            lastMsgId = -1;
            lock = new Object();
            this.sendStack = new BoundedStack();
            this.running = true;
        }

        /**
         * Pushes before taking lock, but notifies under lock. run holds that lock across its empty
         * check and its wait, so the notify cannot fall between the two and be lost.
         */
        public void enqueue(SendPacket packet) { // push
            sendStack.push(packet);
            synchronized (lock) {
                lock.notify();
            }
        }

        public void clearQueue() {
            this.sendStack.clear();
        }

        /**
         * Waits while the stack is empty, then pops and writes one frame per pass. After each
         * write it sleeps 100 ms, so frames leave at least that far apart. An interrupt during the
         * wait or the sleep ends the thread. An IOException from onStart is reported to the
         * listener with the failed id, and the loop goes on.
         */
        @Override
        public void run() {
            while (this.running) {
                try {
                    synchronized (this.lock) {
                        if (this.sendStack.size() == 0) {
                            this.lock.wait();
                        }
                    }
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    return;
                }
                // Checked again because clearQueue on another thread can empty the stack after a
                // wakeup. In that case the pass does nothing and loops back to wait.
                if (sendStack.hasItems()) {
                    SendPacket packet = sendStack.pop();
                    if (packet != null) {
                        DebugLog.info(TAG, "send msg id is " + packet.getMsgId());
                        if (lastMsgId != packet.getMsgId() || System.currentTimeMillis() - lastSendTime >= 0) {
                            lastMsgId = packet.getMsgId();
                            lastSendTime = System.currentTimeMillis();
                            byte[] sendBytes = packet.getData();
                            // clear, put and flip leave position at 0 and limit at the frame
                            // length, ready for onStart. The frame must fit in BUFFER_SIZE bytes.
                            RtspClient.this.sendBuffer.clear();
                            RtspClient.this.sendBuffer.put(sendBytes);
                            RtspClient.this.sendBuffer.flip();
                            try {
                                RtspClient.this.onStart();
                                sleep(100);
                            } catch (IOException ioException) {
                                DebugLog.error(TAG, "write data failed");
                                ioException.printStackTrace();
                                RtspClient.this.listener.onValue("amba_send_failed",lastMsgId);
                            } catch (InterruptedException e2) {
                                e2.printStackTrace();
                                return;
                            }
                        }
                    }
                }
            }
        }

        /**
         * Clears running as well as interrupting, so the loop condition also ends the thread.
         */
        @Override
        public void interrupt() {
            this.running = false;
            super.interrupt();
        }
    }
}
