/*
 * Holds a fixed placeholder text for the slideshow screen and exposes it to the view as read-only
 * LiveData.
 */
package app.telsavio.lb.ui.slideshow;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SlideshowViewModel extends ViewModel {

    private MutableLiveData<String> mText = new MutableLiveData<>();

    public SlideshowViewModel() {
        mText.setValue("Coming soon...");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
