/*
 * Holds a fixed placeholder text for the share screen and exposes it to the view as read-only
 * LiveData.
 */
package app.telsavio.lb.ui.share;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ShareViewModel extends ViewModel {

    private MutableLiveData<String> mText = new MutableLiveData<>();

    public ShareViewModel() {
        mText.setValue("Coming soon...");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
