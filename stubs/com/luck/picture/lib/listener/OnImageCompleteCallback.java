// Stand-in for PictureSelector 2.x (not usable here): handed to an ImageEngine with a long picture (the stand-in shows none).
package com.luck.picture.lib.listener;

public interface OnImageCompleteCallback {
}
