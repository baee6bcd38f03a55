/*
 * TCP client built on one non-blocking SocketChannel and two threads. The constructor binds the
 * channel, starts connecting, registers it with a Selector and starts an inner sender thread; the
 * caller then starts this thread, whose run loop polls the selector, completes the connection and
 * passes readable data to the ResultCallback as UTF-8 text. Outgoing bytes go through sendData
 * into the sender's queue, which copies each message into writeBuffer and writes it straight to
 * the channel. A read-write lock guards the channel field: reads and checks take the read lock,
 * and closeConnection takes the write lock to close and null it.
 */
package com.hikvision.automobile.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.listener.NioHandler;
import com.hikvision.automobile.listener.ResultCallback;
import com.hikvision.automobile.model.SendDataModel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class RtspClient extends Thread implements NioHandler {

    /**
     * Number of connectable events seen while already connected before onRead runs its
     * finishConnect path anyway; see onRead.
     */
    private static final int MAX_CONNECT_ATTEMPTS = 10;

    /**
     * Size of both direct buffers: one outgoing message must fit in it, and one receiveData call
     * returns at most this many bytes.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * The Selector this RtspClient is using to listen for incoming data
     */
    private Selector selector;

    /**
     * The server address the instance communicates with and listens for data from
     */
    private final InetSocketAddress serverAddress;

    /**
     * Local address the channel is bound to before connecting; SO_REUSEADDR lets it be bound again
     * soon after an earlier socket on it closed.
     */
    private final InetSocketAddress localAddress;

    /**
     * The buffer used for writing data to the server
     */
    private final ByteBuffer writeBuffer;

    /**
     * The buffer used for reading data from the server
     */
    private final ByteBuffer readBuffer;

    /**
     * The socket channel used for communicating with the server
     */
    private SocketChannel channel;

    /**
     * Attempts variable for trying to reestablish network connection
     */
    private int connectAttempts = 0;

    /**
     * Holds the outgoing queue and does every write, so callers of sendData never block on the
     * socket.
     */
    private SendThread sendThread;

    /**
     * Set by closeConnection; the run loop checks it on every pass and exits once it is true.
     */
    private AtomicBoolean stopped;

    /**
     * Gets every incoming message and every send failure; it is called without a null check, so it
     * must be set before data arrives or a send fails.
     */
    private ResultCallback listener = null;

    private static final String TAG = RtspClient.class.getSimpleName();

    /**
     * The read lock is held while the channel is used; the write lock is taken only in
     * closeConnection to close and null it.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock();

    public RtspClient(InetSocketAddress serverAddress, InetSocketAddress localAddress) {
        this.serverAddress = serverAddress;
        this.localAddress = localAddress;
        this.sendThread = new SendThread();
        this.writeBuffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
        this.readBuffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
        // selector is always null at this point, so this just opens it; if opening fails it stays
        // null and processSelectedKeys returns without polling.
        if (this.selector == null) {
            try {
                this.selector = Selector.open();
            } catch (IOException e) {
                Logger.error(TAG, "IOException : " + e.toString());
            }
        }
        // The channel is registered before the sender starts; this thread itself is not started
        // here, so the caller must call start() for connection completion and reads to happen.
        openChannel();
        this.sendThread.start();
        stopped = new AtomicBoolean(false);
    }

    private void openChannel() {
        Logger.info(TAG, "startup");
        try {
            this.channel = SocketChannel.open();
            this.channel.socket().setSoTimeout(9*1000);
            this.channel.configureBlocking(false);
            this.channel.socket().setReuseAddress(true);
            this.channel.socket().bind(localAddress);
            // In non-blocking mode connect usually returns false, and the connection is completed
            // later in onRead when the key becomes connectable.
            if (this.channel.connect(this.serverAddress)) {
                Logger.info(TAG, "success connect to : " + this.serverAddress);
            } else {
                Logger.info(TAG, "try to connect : " + this.serverAddress);
            }
            // The client itself is attached to the key, so processSelectedKeys calls back into
            // this instance as its NioHandler.
            this.channel.register(this.selector, SelectionKey.OP_CONNECT | SelectionKey.OP_WRITE
                    | SelectionKey.OP_READ, this);
            Logger.info(TAG, "socket open success");
        } catch (IOException e) {
            Logger.error(TAG, "IOException : " + e.toString());
            if (this.channel != null) {
                try {
                    this.channel.close();
                } catch (IOException ce) {
                    Logger.error(TAG, "IOException : " + ce.toString());
                }
                this.channel = null;
            }
        }
    }

    public void clearSendQueue() {
        this.sendThread.clearQueue();
    }

    /**
     * Null or empty data is dropped with a log entry.
     */
    public void sendData(byte[] data){
        if (data==null||data.length<1){
            Logger.error(TAG, "addSendData null");
            return;
        }
        SendDataModel model = new SendDataModel();
        model.setData(data);
        try {
            // The payload is parsed as JSON only to pick up msg_id for logging and failure
            // reports; bytes that are not JSON are still queued, with the parse error logged.
            JSONObject object = JSON.parseObject(new String(data,Charset.forName("UTF-8")));
            if (object!=null&&object.containsKey("msg_id")){
                model.setMsgId(object.getIntValue("msg_id"));
            }
        }catch (JSONException e){
            Logger.error(TAG, "JSONException : " + e.toString());
        }
        this.sendThread.enqueue(model);
    }

    @Override
    public void onIdle() throws IOException {
        // Called by the sender thread after it fills writeBuffer; throws when there is no
        // connected channel so the sender can report the failure.
        Logger.info(TAG, "write");
        if (!isConnected()) {
            Logger.error(TAG, "socket is null or device not connected");
            throw new IOException("socket is null or device not connected");
        }
        int ret = 0;
        // A non-blocking write may take part of the buffer or nothing, so this loops until every
        // byte is out, spinning while the socket's send buffer is full.
        while (this.writeBuffer.hasRemaining()) {
            ret += this.channel.write(this.writeBuffer);
        }
        Logger.info(TAG, "write ret : " + ret);
    }

    public byte[] receiveData() {
        Logger.info(TAG, "receive");
        if (!isConnected()) {
            Logger.error(TAG, "socket is null or device not connected");
            return null;
        }

        int read = 0, size = 0;

        try {
            // Synchronizing on readBuffer keeps two callers from clearing or flipping it under
            // each other.
            synchronized (this.readBuffer) {
                byte data[] = null;
                ((Buffer) this.readBuffer).clear();
                Logger.info(TAG, "receive() rwl.readLock().lock()");
                lock.readLock().lock();
                try {
                    // Reads until read returns 0 (nothing more available now, or the buffer is
                    // full at 8192 bytes) or -1 (end of stream); the read lock keeps
                    // closeConnection from nulling the channel mid-read.
                    while (isConnected() && (read = this.channel.read(this.readBuffer)) > 0) {
                        size += read;
                    }
                    Logger.info(TAG, "read size is " + size);
                } finally {
                    Logger.info(TAG, "receive() rwl.readLock().unlock()");
                    lock.readLock().unlock();
                    ((Buffer) this.readBuffer).flip();
                }
                // After flip the limit equals the bytes read, so get copies exactly size bytes;
                // with nothing read, null goes back and onWrite cancels the key.
                if (size > 0) {
                    data = new byte[size];
                    this.readBuffer.get(data);
                } else {
                    Logger.error(TAG, "receiver buffer is empty");
                }
                return data;
            }
        } catch (IOException e) {
            Logger.error(TAG, "IOException : " + e.toString());
        }
        return null;
    }

    public boolean isConnected() {
        Logger.info(TAG, "isConnected() rwl.readLock().lock()");
        // The read lock makes the null check and the isConnected call see the same channel that
        // closeConnection would otherwise replace.
        lock.readLock().lock();
        boolean isConnected;
        if (this.channel == null) {
            Logger.error(TAG, "socket channel is null");
        }
        if (this.channel != null) {
            if (!this.channel.isConnected()) {
                Logger.error(TAG, "socket is not connected!");
            }
        }
        isConnected = this.channel != null && this.channel.isConnected();
        Logger.info(TAG, "isConnected() rwl.readLock().unlock()");
        lock.readLock().unlock();
        Logger.info(TAG, "isConnected return " + isConnected);
        return isConnected;
    }

    /**
     * Waits up to one second for readiness, then dispatches each selected key to the handler
     * attached to it.
     */
    private void processSelectedKeys() {
        int readyChannels = 0;
        SelectionKey key = null;

        try {
            if (this.selector == null) {
                return;
            }
            readyChannels = this.selector.select(1000);
        } catch (Exception e) {
            Logger.error(TAG, "Exception : " + e.toString());
        }

        if (readyChannels > 0) {
            Iterator<SelectionKey> keys = this.selector.selectedKeys().iterator();

            while (keys.hasNext()) {
                NioHandler keyHandler = null;
                key = (SelectionKey) keys.next();
                // The key must be removed from the selected set; otherwise the next select would
                // report it again even if it is not ready.
                keys.remove();

                if (!key.isValid()) {
                    continue;
                }

                keyHandler = (NioHandler) key.attachment();
                try {
                    // Connectable keys go to onRead, which completes the connection, and readable
                    // keys go to onWrite, which reads and delivers data; writable readiness has no
                    // branch because the sender thread writes directly.
                    if (key.isConnectable()) {
                        keyHandler.onRead(key);
                    } else if (key.isReadable()) {
                        keyHandler.onWrite(key);
                    }
                } catch (Exception e) {
                    // releases the read lock a failed connect may still hold
                    if (((ReentrantReadWriteLock) lock).getReadHoldCount() > 0) {
                        Logger.info(TAG, "select() rwl.readLock().unlock()");
                        lock.readLock().unlock();
                    }
                    // After any handler error the key is cancelled, so this selector never selects
                    // that channel again.
                    keyHandler.onError(e);
                    key.cancel();
                }
            }
        }
    }

    /**
     * May run twice: an outside call sets stopped, run then ends and calls it again; the second
     * call finds the selector already closed, which closing again leaves unchanged, and the
     * channel null, so it only releases the lock.
     */
    public void closeConnection() {
        Logger.info(TAG, "closeRtsp() rwl.readLock().lock()");
        // The write lock waits until no reader holds the channel. Interrupting the sender and
        // setting stopped ends both loops, and nulling the channel makes isConnected false from
        // then on.
        lock.writeLock().lock();
        Logger.info(TAG, "closeRtsp");
        this.sendThread.interrupt();
        stopped.set(true);
        if (this.selector != null) {
            try {
                // Closing the selector also cancels the channel's key and ends a select that is
                // waiting.
                this.selector.close();
            } catch (IOException e) {
                Logger.error(TAG, "IOException : " + e.toString());
            }
        }
        // Each exit path releases the write lock exactly once: here on the early return, otherwise
        // in finally.
        if (channel == null) {
            Logger.info(TAG, "socketChannel is null");
            Logger.info(TAG, "closeRtsp() rwl.readLock().unlock()");
            lock.writeLock().unlock();
            return;
        }
        try {
            this.channel.close();
            Logger.info(TAG, "socket close success");
        } catch (IOException e) {
            Logger.error(TAG, "IOException : " + e.toString());
        } finally {
            this.channel = null;
            Logger.info(TAG, "finish close socket");
            Logger.info(TAG, "closeRtsp() rwl.readLock().unlock()");
            lock.writeLock().unlock();
        }
    }

    @Override
    public void run() {
        // After each select, which waits up to one second, the loop sleeps 50 ms and repeats until
        // stopped is set.
        while (!stopped.get()) {
            try {
                processSelectedKeys();
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                    Logger.error(TAG, "run() " + e.toString());
                }
            } catch (Exception e) {
                Logger.error(TAG, "run() " + e.toString());
            }
        }
        Logger.info(TAG, "close rtsp in RTSPClient thread");
        // Once the loop ends, this thread releases the selector and channel itself and then
        // finishes.
        closeConnection();
    }

    @Override
    public void onRead(SelectionKey key) throws IOException {
        Logger.info(TAG, "connect");

        // When not connected, || short-circuits and the counter is untouched. When already
        // connected each call adds one; calls with the counter at 0 through 9 skip the block, the
        // 11th finds it at 10 and enters, and the counter is reset to 0.
        if (!isConnected() || this.connectAttempts++ >= MAX_CONNECT_ATTEMPTS) {
            this.connectAttempts = 0;
            Logger.info(TAG, "connect() rwl.readLock().lock()");
            lock.readLock().lock();
            // finishConnect runs under the read lock so the channel cannot be closed and nulled
            // meanwhile.
            this.channel.finishConnect();
            SocketChannel socketChannel = this.channel;
            Logger.info(TAG, "connect() rwl.readLock().unlock()");
            lock.readLock().unlock();
            // Polls every 300 ms until connected, blocking the selector loop in the meantime; a
            // refused or failed connect makes finishConnect throw, which ends the wait through
            // onError.
            while (!socketChannel.isConnected()) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    Logger.error(TAG, "connect() InterruptedException : " + e.toString());
                }
                socketChannel.finishConnect();
            }
        }
    }

    @Override
    public void onError(Exception ex) {
        // Only logs; processSelectedKeys cancels the key right after this returns.
        Logger.error(TAG, "error() " + ex.toString());
    }

    @Override
    public void onWrite(SelectionKey key) throws IOException {
        // A null result (no data, end of stream or a read error) cancels the key, so nothing more
        // is read from this channel.
        byte[] data = receiveData();
        if (data != null) {
            String msg = new String(data,Charset.forName("UTF-8"));
            // The second argument is 0 for received data, while send failures pass the message id.
            listener.onResult(msg,0);
        } else {
            key.cancel();
        }
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    private class SendThread extends Thread {
        private static final long serialVersionUID = 0L;

        /**
         * Monitor the sender waits on; enqueue notifies it after pushing a message.
         */
        private final Object queueLock = new Object();
        private SendDataStack sendQueue;
        private boolean running;

        private int lastMsgId = -1;
        private long lastSendTime = 0;

        public SendThread() {
            sendQueue = new SendDataStack();
            running = true;
        }

        public void enqueue(SendDataModel msg) {
            this.sendQueue.push(msg);
            synchronized (queueLock) {
                queueLock.notify();
            }
        }

        public void clearQueue() {
            // Drops pending messages; a message already copied into writeBuffer is still written.
            this.sendQueue.clear();
        }

        @Override
        public void run() {
            while (running) {
                try {
                    synchronized (queueLock) {
                        // The wait happens only when the queue is empty; interrupt() from
                        // closeConnection raises InterruptedException here and ends the thread.
                        if (this.sendQueue.size() == 0) {
                            queueLock.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    Logger.error(TAG, "run() " + e.toString());
                    break;
                }

                if (!this.sendQueue.hasData()) {
                    continue;
                }

                SendDataModel sendDataModel = this.sendQueue.pop();
                if (sendDataModel==null) {
                    continue;
                }

                Logger.info(TAG, "send msg id is " + sendDataModel.getMsgId());
                if (this.lastMsgId == sendDataModel.getMsgId() && System.currentTimeMillis() - lastSendTime < 0L) {
                    continue;
                }
                // The id recorded here is the one sent with a failure report.
                this.lastMsgId = sendDataModel.getMsgId();
                this.lastSendTime = System.currentTimeMillis();

                byte[] data = sendDataModel.getData();
                ((Buffer) writeBuffer).clear();
                // put throws BufferOverflowException for data longer than BUFFER_SIZE, 8192 bytes.
                writeBuffer.put(data);
                ((Buffer) writeBuffer).flip();

                try {
                    onIdle();
                    // The 100 ms pause spaces out consecutive messages; an interrupt during it
                    // ends the loop.
                    sleep(100);
                } catch (IOException e) {
                    Logger.error(TAG, "write data failed IOException " + e.toString());
                    // A failed write, including when no channel is connected, is reported as this
                    // fixed string with the message id, and the loop goes on to the next message.
                    listener.onResult("amba_send_failed",this.lastMsgId);
                } catch (InterruptedException e) {
                    Logger.error(TAG, "write data failed InterruptedException " + e.toString());
                    break;
                }
            }
        }

        @Override
        public void interrupt() {
            // Clearing running and interrupting together end the loop whether the thread is
            // waiting, sleeping or between those calls.
            this.running = false;
            super.interrupt();
        }
    }

}
