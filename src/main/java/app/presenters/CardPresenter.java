package app.presenters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.mitavan.smartagentpro.models.Card;

/**
 * Shows each Card of the TV home grid as a square leanback ImageCardView: its title, its
 * description, and the drawable whose name the card holds (no image when there is none by that
 * name).
 */
public class CardPresenter extends Presenter {

    private static final int CARD_SIZE_DP = 180;

    private Context context;

    public CardPresenter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageCardView cardView = new ImageCardView(context);
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Card card = (Card) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        cardView.setTitleText(card.getTitle());
        cardView.setContentText(card.getDescription());
        int size = (int) (CARD_SIZE_DP * context.getResources().getDisplayMetrics().density);
        cardView.setMainImageDimensions(size, size);
        int imageId = context.getResources().getIdentifier(card.getLocalImageResource(), "drawable", context.getPackageName());
        cardView.setMainImage(imageId != 0 ? ContextCompat.getDrawable(context, imageId) : null);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((ImageCardView) viewHolder.view).setMainImage(null);
    }
}
