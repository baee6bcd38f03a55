/*
 * Runs a manual test screen that sends one calverel library request per button press and shows the
 * outcome as text. onCreate makes this activity the click listener of every button and keeps the
 * output TextView placed beside each one. onClick switches on the id of the pressed view. Where a
 * call needs a request object, it builds one, then passes an anonymous TypedCallback to a static
 * SettingsApi, RecordCommands or SessionApi method. Apart from the stop-session button, whose
 * callbacks are empty, each callback writes either a reply field or the error message into its own
 * view, so a newer reply replaces the older text.
 */
package com.hikvision.automobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calverel.library.CalverelClient;
import com.calverel.library.api.RecordCommands;
import com.calverel.library.api.SessionApi;
import com.calverel.library.api.SettingsApi;
import com.calverel.library.callback.TypedCallback;
import com.calverel.library.enums.AudioPlayType;
import com.calverel.library.enums.AudioType;
import com.calverel.library.enums.LockType;
import com.calverel.library.enums.ProtocolType;
import com.calverel.library.enums.RecordType;
import com.calverel.library.enums.SeekType;
import com.calverel.library.enums.StreamType;
import com.calverel.library.enums.TakePhotoType;
import com.calverel.library.enums.VideoType;
import com.calverel.library.model.param.AccelerationData;
import com.calverel.library.model.param.ActiveStateParam;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.model.param.BatteryParam;
import com.calverel.library.model.param.ChannelHeaderParam;
import com.calverel.library.model.param.ChannelListParam;
import com.calverel.library.model.param.ChannelParam;
import com.calverel.library.model.param.DeviceInfo;
import com.calverel.library.model.param.FilePathBO;
import com.calverel.library.model.param.GpsInfo;
import com.calverel.library.model.param.HeaderSizeBO;
import com.calverel.library.model.param.RecordConfigParam;
import com.calverel.library.model.command.AudioTypeCommand;
import com.calverel.library.model.command.BaseCommand;
import com.calverel.library.model.command.LockCommand;
import com.calverel.library.model.command.PlaybackCommand;
import com.calverel.library.model.command.PlaybackPathCommand;
import com.calverel.library.model.command.RecordTypeCommand;
import com.calverel.library.model.command.StreamCommand;
import com.calverel.library.model.command.TakePhotoRequest;
import com.calverel.library.model.command.VideoTypeRequest;
import com.hikvision.automobileblack.R;

/**
 * Test screen for the calverel library. Each button sends one request, and its reply or error
 * message is written into the text view paired with that button.
 */
public class CalverelApiDemoActivity extends Activity implements View.OnClickListener {

    /**
     * Each TextView field is the output slot for one button. It is assigned once in onCreate and
     * then overwritten by that button's success or error callback, never by another button's.
     */
    private TextView currentSettingsText;
    private TextView batteryLevelText;
    private TextView cameraStatusText;
    private TextView gSensorText;
    private TextView gpsText;
    private TextView deviceInfoText;
    private TextView recordStartText;
    private TextView recordStopText;
    private TextView eventRecordStartText;
    private TextView audioRecordStartText;
    private TextView audioRecordStopText;
    private TextView startPreviewText;
    private TextView stopPreviewText;
    private TextView startPlaybackText;
    private TextView stopPlaybackText;
    private TextView startAudioText;
    private TextView stopAudioText;
    private TextView takePhotoText;
    private TextView recordLockText;
    private TextView upgradePathText;
    private TextView activeStatusText;

    /**
     * Runs once when the screen is built. setContentView must come first, because every
     * findViewById below searches the layout it inflates. Each button is wired to this activity
     * rather than to its own listener, so all presses arrive in onClick.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calverel_api_demo);
        findViewById(R.id.btn_get_all_current_settings).setOnClickListener(this);
        currentSettingsText = (TextView) findViewById(R.id.tv_get_all_current_settings);
        findViewById(R.id.btn_get_battery_level).setOnClickListener(this);
        batteryLevelText = (TextView) findViewById(R.id.tv_get_battery_level);
        findViewById(R.id.btn_get_camera_status).setOnClickListener(this);
        cameraStatusText = (TextView) findViewById(R.id.tv_get_camera_status);
        findViewById(R.id.btn_get_gsensor_data).setOnClickListener(this);
        gSensorText = (TextView) findViewById(R.id.tv_get_gsensor_data);
        findViewById(R.id.btn_get_gps).setOnClickListener(this);
        gpsText = (TextView) findViewById(R.id.tv_get_gps);
        findViewById(R.id.btn_get_device_info).setOnClickListener(this);
        deviceInfoText = (TextView) findViewById(R.id.tv_get_device_info);
        findViewById(R.id.btn_record_start).setOnClickListener(this);
        recordStartText = (TextView) findViewById(R.id.tv_record_start);
        findViewById(R.id.btn_record_stop).setOnClickListener(this);
        recordStopText = (TextView) findViewById(R.id.tv_record_stop);
        findViewById(R.id.btn_event_record_start).setOnClickListener(this);
        eventRecordStartText = (TextView) findViewById(R.id.tv_event_record_start);
        findViewById(R.id.btn_audio_record_start).setOnClickListener(this);
        audioRecordStartText = (TextView) findViewById(R.id.tv_audio_record_start);
        findViewById(R.id.btn_audio_record_stop).setOnClickListener(this);
        audioRecordStopText = (TextView) findViewById(R.id.tv_audio_record_stop);
        findViewById(R.id.btn_start_preview).setOnClickListener(this);
        startPreviewText = (TextView) findViewById(R.id.tv_start_preview);
        findViewById(R.id.btn_stop_preview).setOnClickListener(this);
        stopPreviewText = (TextView) findViewById(R.id.tv_stop_preview);
        findViewById(R.id.btn_start_playback).setOnClickListener(this);
        startPlaybackText = (TextView) findViewById(R.id.tv_start_playback);
        findViewById(R.id.btn_stop_playback).setOnClickListener(this);
        stopPlaybackText = (TextView) findViewById(R.id.tv_stop_playback);
        findViewById(R.id.btn_start_audio).setOnClickListener(this);
        startAudioText = (TextView) findViewById(R.id.tv_start_audio);
        findViewById(R.id.btn_stop_audio).setOnClickListener(this);
        stopAudioText = (TextView) findViewById(R.id.tv_stop_audio);
        findViewById(R.id.btn_take_photo).setOnClickListener(this);
        takePhotoText = (TextView) findViewById(R.id.tv_take_photo);
        findViewById(R.id.btn_set_record_lock).setOnClickListener(this);
        recordLockText = (TextView) findViewById(R.id.tv_set_record_lock);
        findViewById(R.id.btn_get_upgrade_path).setOnClickListener(this);
        upgradePathText = (TextView) findViewById(R.id.tv_get_upgrade_path);
        findViewById(R.id.btn_get_active_status).setOnClickListener(this);
        activeStatusText = (TextView) findViewById(R.id.tv_get_active_status);
        // The stop-session button is the only one without a paired text view, because its
        // callbacks display nothing.
        findViewById(R.id.btn_stop_session).setOnClickListener(this);
    }

    /**
     * Dispatches on the id of the pressed view. Every case follows the same pattern: build the
     * request if the call takes one, send it, and break at once. The reply arrives later through
     * the callback, so onClick itself never waits for the device.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_all_current_settings:
                // The settings query takes a BaseCommand only to carry the channel, fixed at 1
                // here as in every channel-bearing request on this screen.
                BaseCommand baseCommand = new BaseCommand();
                baseCommand.setChannel(1);
                SettingsApi.requestGetAllCurrentSettings(baseCommand, new TypedCallback<RecordConfigParam>() {
                    @Override
                    public void onSuccess(RecordConfigParam recordConfigParam) {
                        // A reply whose instance is null shows an empty string rather than
                        // dereferencing null. Otherwise the instance's description text is shown.
                        currentSettingsText.setText(recordConfigParam.getInstance()==null?"":recordConfigParam.getInstance().getDescription());
                    }

                    @Override
                    public void onError(BaseBO baseBO) {
                        currentSettingsText.setText(baseBO.getErrorMsg());
                    }
                });

                break;
            case R.id.btn_get_battery_level:
                // This request and the other no-argument SettingsApi queries take only a callback,
                // with no request object or channel.
                SettingsApi.requestGetBatteryLevel(new TypedCallback<BatteryParam>() {
                    @Override
                    public void onSuccess(BatteryParam batteryParam) {
                        batteryLevelText.setText(batteryParam.getInstance());
                    }

                    @Override
                    public void onError(BaseBO baseBO) {
                        batteryLevelText.setText(baseBO.getErrorMsg());
                    }
                });
                break;
            case R.id.btn_get_camera_status:
                SettingsApi.requestGetCameraStatus(new TypedCallback<ChannelListParam>() {
                    @Override
                    public void onSuccess(ChannelListParam channelListParam) {
                        // Only element 0 of the returned channel list is read. Prefixing "" turns
                        // its mode into a string before it reaches setText.
                        cameraStatusText.setText("" + channelListParam.getInstance().get(0).getMode());
                    }

                    @Override
                    public void onError(BaseBO baseBO) {
                        cameraStatusText.setText(baseBO.getErrorMsg());
                    }
                });
                break;
            case R.id.btn_get_gsensor_data:
                SettingsApi.requestGetGsensorData(new TypedCallback<AccelerationData>() {
                    @Override
                    public void onSuccess(AccelerationData accelerationData) {
                        // The three axis readings are joined by single spaces in X, Y, Z order.
                        // For example, readings 1, 2 and 3 show as "1 2 3".
                        gSensorText.setText(accelerationData.getAccX() + " " +
                                accelerationData.getAccY() + " " +
                                accelerationData.getAccZ()
                        );
                    }

                    @Override
                    public void onError(BaseBO baseBO) {
                        gSensorText.setText(baseBO.getErrorMsg());
                    }
                });
                break;
            case R.id.btn_get_gps:
                SettingsApi.requestGetGps(new TypedCallback<GpsInfo>() {
                    @Override
                    public void onSuccess(GpsInfo gpsInfo) {
                        // Eleven fields are joined by single spaces in a fixed order: validity
                        // flag, time, east/west division, longitude, north/south division,
                        // latitude, direction, height, speed, satellites and precision. Each
                        // hemisphere division comes just before the coordinate it belongs to.
                        gpsText.setText(gpsInfo.isValid() + " " +
                                gpsInfo.getTime() + " " +
                                gpsInfo.getDivisionEW() + " " +
                                gpsInfo.getLongitude() + " " +
                                gpsInfo.getDivisionNS() + " " +
                                gpsInfo.getLatitude() + " " +
                                gpsInfo.getDirection() + " " +
                                gpsInfo.getHeight() + " " +
                                gpsInfo.getSpeed() + " " +
                                gpsInfo.getSatellites() + " " +
                                gpsInfo.getPrecision()
                        );
                    }

                    @Override
                    public void onError(BaseBO baseBO) {
                        gpsText.setText(baseBO.getErrorMsg());
                    }
                });
                break;
            case R.id.btn_get_device_info:
                SettingsApi.requestGetDeviceInfo(new TypedCallback<DeviceInfo>() {
                    @Override
                    public void onSuccess(DeviceInfo deviceInfo) {
                        // Only the device type is shown here. DeviceInfoActivity shows the fuller
                        // set of fields from the same reply type.
                        deviceInfoText.setText(deviceInfo.getDeviceType());
                    }

                    @Override
                    public void onError(BaseBO baseBO) {
                        deviceInfoText.setText(baseBO.getErrorMsg());
                    }
                });
                break;
            case R.id.btn_record_start:
                // A normal recording on channel 1. The time value 60000 is passed to setTime
                // unchanged.
                RecordTypeCommand recordTypeCommand = new RecordTypeCommand();
                recordTypeCommand.setChannel(1);
                recordTypeCommand.setRecordType(RecordType.NORMAL_RECORD);
                recordTypeCommand.setTime(60000);
                RecordCommands.startRecord(recordTypeCommand, new TypedCallback<ChannelParam>() {
                    @Override
                    public void onSuccess(ChannelParam channelParam) {
                        // Start and stop style replies are shown as "result = " followed by the
                        // reply's result. For example, a result of 0 displays "result = 0".
                        recordStartText.setText("result = " + channelParam.getResult());
                    }

                    @Override
                    public void onError(BaseBO baseBO) {
                        recordStartText.setText(baseBO.getErrorMsg());
                    }
                });
                break;
            case R.id.btn_record_stop:

                // Stopping needs no record type. A plain BaseCommand carries only the channel, the
                // same channel 1 that the start request uses.
                BaseCommand command = new BaseCommand();
                command.setChannel(1);
                RecordCommands.stopRecord(command, new TypedCallback<ChannelParam>() {
                    @Override
                    public void onSuccess(ChannelParam channelParam) {
                        recordStopText.setText("result = " + channelParam.getResult());
                    }

                    @Override
                    public void onError(BaseBO baseBO) {
                        recordStopText.setText(baseBO.getErrorMsg());
                    }
                });
                break;
            case R.id.btn_event_record_start:
                // Event recording is started through a VideoTypeRequest set to EVENT_VIDEO rather
                // than through the RecordTypeCommand used for normal recording.
                VideoTypeRequest videoTypeRequest = new VideoTypeRequest();
                videoTypeRequest.setChannel(1);
                videoTypeRequest.setVideoType(VideoType.EVENT_VIDEO);
                RecordCommands.startEventRecord(videoTypeRequest, new TypedCallback<ChannelParam>() {
                    @Override
                    public void onSuccess(ChannelParam channelParam) {
                        eventRecordStartText.setText("result = " + channelParam.getResult());
                    }

                    @Override
                    public void onError(BaseBO baseBO) {
                        eventRecordStartText.setText(baseBO.getErrorMsg());
                    }
                });
                break;
            case R.id.btn_audio_record_start:
                // Audio recording uses its own command type. It carries NORMAL_AUDIO and channel 1
                // and gets a ChannelParam reply like the video recordings.
                AudioTypeCommand audioTypeCommand = new AudioTypeCommand();
                audioTypeCommand.setChannel(1);
                audioTypeCommand.setAudioType(AudioType.NORMAL_AUDIO);
                RecordCommands.startAudioRecord(audioTypeCommand, new TypedCallback<ChannelParam>() {
                    @Override
                    public void onSuccess(ChannelParam channelParam) {
                        audioRecordStartText.setText("result = " + channelParam.getResult());
                    }

                    @Override
                    public void onError(BaseBO baseBO) {
                        audioRecordStartText.setText(baseBO.getErrorMsg());
                    }
                });
                break;
            case R.id.btn_audio_record_stop:
                // The matching stop for audio recording. Like the video stop, it sends only
                // channel 1 in a BaseCommand.
                BaseCommand command1 = new BaseCommand();
                command1.setChannel(1);
                RecordCommands.stopAudioRecord(command1, new TypedCallback<ChannelParam>() {
                    @Override
                    public void onSuccess(ChannelParam channelParam) {
                        audioRecordStopText.setText("result = " + channelParam.getResult());
                    }

                    @Override
                    public void onError(BaseBO baseBO) {
                        audioRecordStopText.setText(baseBO.getErrorMsg());
                    }
                });
                break;
            case R.id.btn_start_preview:
                // Preview asks for the sub stream over TCP on channel 1. Unlike the other start
                // calls, its reply is a ChannelHeaderParam, and the view shows its message
                // counter, not a result code.
                StreamCommand streamCommand = new StreamCommand();
                streamCommand.setChannel(1);
                streamCommand.setStreamType(StreamType.SUB_STREAM);
                streamCommand.setProtocol(ProtocolType.TCP);
                RecordCommands.startPreview(streamCommand, new TypedCallback<ChannelHeaderParam>() {
                    @Override
                    public void onSuccess(ChannelHeaderParam channelHeaderParam) {
                        startPreviewText.setText("" + channelHeaderParam.getMsgCounter());
                    }

                    @Override
                    public void onError(BaseBO baseBO) {
                        startPreviewText.setText(baseBO.getErrorMsg());
                    }
                });
                break;
            case R.id.btn_stop_preview:
                // Stopping preview sends channel 1 only and gets back an ordinary ChannelParam
                // result.
                BaseCommand command2 = new BaseCommand();
                command2.setChannel(1);
                RecordCommands.stopPreview(command2, new TypedCallback<ChannelParam>() {
                    @Override
                    public void onSuccess(ChannelParam channelParam) {
                        stopPreviewText.setText("result = " + channelParam.getResult());
                    }

                    @Override
                    public void onError(BaseBO baseBO) {
                        stopPreviewText.setText(baseBO.getErrorMsg());
                    }
                });
                break;
            case R.id.btn_start_playback:
                PlaybackPathCommand playbackPathCommand = new PlaybackPathCommand();
                playbackPathCommand.setPath("http://" + CalverelClient.DEFAULT_HOST + "/");
                playbackPathCommand.setSeekType(SeekType.SEEK_BY_TIME);
                playbackPathCommand.setSeek(0);
                playbackPathCommand.setProtocol(ProtocolType.TCP);
                RecordCommands.startPlayback(playbackPathCommand, new TypedCallback<HeaderSizeBO>() {
                    @Override
                    public void onSuccess(HeaderSizeBO headerSizeBO) {
                        // Playback replies with a HeaderSizeBO, and only its header size is shown,
                        // converted to text by the "" prefix.
                        startPlaybackText.setText("" + headerSizeBO.getHeaderSize());
                    }

                    @Override
                    public void onError(BaseBO baseBO) {
                        startPlaybackText.setText(baseBO.getErrorMsg());
                    }
                });
                break;
            case R.id.btn_stop_playback:
                // This call takes no request object, and its reply is a plain BaseBO whose result
                // is shown.
                RecordCommands.stopPreviewRequest(new TypedCallback<BaseBO>() {
                    @Override
                    public void onSuccess(BaseBO baseBO) {
                        stopPlaybackText.setText("result = " + baseBO.getResult());
                    }

                    @Override
                    public void onError(BaseBO baseBO) {
                        stopPlaybackText.setText(baseBO.getErrorMsg());
                    }
                });
                break;
            case R.id.btn_start_audio:
                // Audio playback reuses the playback path and seek settings, seek by time from 0
                // with the same host-based path. It also sets channel 1, TCP and the AUDIO_FILE
                // play type.
                PlaybackCommand playbackCommand = new PlaybackCommand();
                playbackCommand.setChannel(1);
                playbackCommand.setProtocol(ProtocolType.TCP);
                playbackCommand.setAudioPlayType(AudioPlayType.AUDIO_FILE);
                playbackCommand.setPath("http://" + CalverelClient.DEFAULT_HOST + "/");
                playbackCommand.setSeekType(SeekType.SEEK_BY_TIME);
                playbackCommand.setSeek(0);
                RecordCommands.startAudio(playbackCommand, new TypedCallback<ChannelParam>() {
                    @Override
                    public void onSuccess(ChannelParam channelParam) {
                        startAudioText.setText("result = " + channelParam.getResult());
                    }

                    @Override
                    public void onError(BaseBO baseBO) {
                        startAudioText.setText(baseBO.getErrorMsg());
                    }
                });
                break;
            case R.id.btn_stop_audio:
                // Stopping audio playback sends channel 1 in a BaseCommand, mirroring the other
                // stop requests.
                BaseCommand command3 = new BaseCommand();
                command3.setChannel(1);
                RecordCommands.stopAudio(command3, new TypedCallback<ChannelParam>() {
                    @Override
                    public void onSuccess(ChannelParam channelParam) {
                        stopAudioText.setText("result = " + channelParam.getResult());
                    }

                    @Override
                    public void onError(BaseBO baseBO) {
                        stopAudioText.setText(baseBO.getErrorMsg());
                    }
                });
                break;
            case R.id.btn_take_photo:
                // Requests a NORMAL_PHOTO capture on channel 1. The reply's result code is shown
                // the same way as the recording commands.
                TakePhotoRequest takePhotoRequest = new TakePhotoRequest();
                takePhotoRequest.setChannel(1);
                takePhotoRequest.setTakePhotoType(TakePhotoType.NORMAL_PHOTO);
                RecordCommands.takePhoto(takePhotoRequest, new TypedCallback<ChannelParam>() {
                    @Override
                    public void onSuccess(ChannelParam channelParam) {
                        takePhotoText.setText("result = " + channelParam.getResult());
                    }

                    @Override
                    public void onError(BaseBO baseBO) {
                        takePhotoText.setText(baseBO.getErrorMsg());
                    }
                });
                break;
            case R.id.btn_set_record_lock:
                // Every press sends LockType.LOCK on channel 1. No path on this screen sends any
                // other lock type.
                LockCommand lockCommand = new LockCommand();
                lockCommand.setChannel(1);
                lockCommand.setLockType(LockType.LOCK);
                RecordCommands.setRecordLockStatus(lockCommand, new TypedCallback<BaseBO>() {
                    @Override
                    public void onSuccess(BaseBO baseBO) {
                        recordLockText.setText("result = " + baseBO.getResult());
                    }

                    @Override
                    public void onError(BaseBO baseBO) {
                        recordLockText.setText(baseBO.getErrorMsg());
                    }
                });
                break;
            case R.id.btn_get_upgrade_path:
                // Shows the path string carried by the FilePathBO reply.
                SettingsApi.requestGetUpgradePath(new TypedCallback<FilePathBO>() {
                    @Override
                    public void onSuccess(FilePathBO filePathBO) {
                        upgradePathText.setText(filePathBO.getPath());
                    }

                    @Override
                    public void onError(BaseBO baseBO) {
                        upgradePathText.setText(baseBO.getErrorMsg());
                    }
                });
                break;
            case R.id.btn_get_active_status:
                // The active state instance is turned into text by the "" prefix before display.
                SettingsApi.requestGetActiveStatus(new TypedCallback<ActiveStateParam>() {
                    @Override
                    public void onSuccess(ActiveStateParam activeStateParam) {
                        activeStatusText.setText("" + activeStateParam.getInstance());
                    }

                    @Override
                    public void onError(BaseBO baseBO) {
                        activeStatusText.setText(baseBO.getErrorMsg());
                    }
                });
                break;
            case R.id.btn_stop_session:
                // Ends the session. Both callbacks are empty, so success and failure leave the
                // screen unchanged.
                SessionApi.stopSession(new TypedCallback<BaseBO>() {
                    @Override
                    public void onSuccess(BaseBO baseBO) {

                    }

                    @Override
                    public void onError(BaseBO baseBO) {

                    }
                });
                break;
        }
    }
}
