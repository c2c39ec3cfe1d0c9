package com.solberix.videochat;

import android.app.Activity;

/**
 * The audio/video call and broadcast screen that the message links open (extras ROOM_NAME, VIDEO,
 * AUDIO, BUDDY_ID, avbroadcast, iam_broadcaster, CHATROOMMODE). Only its name stands here so that
 * the links build; the screen itself is written with the video chat.
 */
public class VideoChatActivity extends Activity {
}
