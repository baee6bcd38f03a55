// Stand-in for the maker's fork of stickygridheaders (not served): a content view that says whether it may be pulled down or up now.
package com.tonicartos.widget.stickygridheaders;

public interface Pullable {
    boolean canPullDown();

    boolean canPullUp();
}
