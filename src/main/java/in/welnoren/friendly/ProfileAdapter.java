/*
 * Turns a list of UserProfile records into RecyclerView cards showing name, gender initial and
 * age, bio, religion and caste, place with distance, last-seen time, a request-status heart, a
 * photo slider and a small profile photo. onCreateViewHolder inflates a card and ProfileViewHolder
 * looks up its views once, while onBindViewHolder rewrites every view on each bind because holders
 * are recycled between profiles. The adapter keeps no state of its own beyond the list: each tap
 * on a card is forwarded to ProfileActionListener as the bound position, an action-type string and
 * an image view from the same card.
 */
package in.welnoren.friendly;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;

import models.UserProfile;
import app.matrimony.AppUtils;
import app.matrimony.ImageItem;
import app.matrimony.SliderAdapter;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder> {

    private final AdapterCallback eventCallback;
    /**
     * The caller's own list object, read directly by getItemCount and onBindViewHolder, so
     * positions always index the caller's current contents.
     */
    ArrayList<UserProfile> profiles;
    Activity activity;
    private final Context context;
    /**
     * Receives every card tap; each handler calls it without a null check, so a null listener
     * throws on the first tap.
     */
    private final ProfileActionListener actionListener;

    ProfileAdapter(ArrayList<UserProfile> profiles, Context context, ProfileActionListener actionListener, AdapterCallback eventCallback, Activity activity) {
        this.context = context;
        this.profiles = profiles;
        this.actionListener = actionListener;
        this.eventCallback = eventCallback;
        this.activity = activity;
    }

    /**
     * These handlers ignore the tapped View v and pass a fixed view from the holder instead; the
     * photo and the name both report "MoreNLess" with profileImage.
     */
    private void onSendRequestClick(int position, ProfileViewHolder holder, View v) {
        actionListener.onAction(position, "HandleRequest", holder.sendRequestButton);
    }

    private void onFilterOutClick(int position, ProfileViewHolder holder, View v) {
        actionListener.onAction(position, "FilterOut", holder.filterOutButton);
    }

    private void onProfileMoreClick(int position, ProfileViewHolder holder, View v) {
        actionListener.onAction(position, "MoreNLess", holder.profileImage);
    }

    private void onNameMoreClick(int position, ProfileViewHolder holder, View v) {
        actionListener.onAction(position, "MoreNLess", holder.profileImage);
    }

    private void onChatClick(int position, ProfileViewHolder holder, View v) {
        actionListener.onAction(position, "OpenChat", holder.chatButton);
    }

    private void onInteractionsClick(int position, ProfileViewHolder holder, View v) {
        actionListener.onAction(position, "OpenInteractions", holder.interactionsButton);
    }

    private void onMenuClick(int position, ProfileViewHolder holder, View v) {
        actionListener.onAction(position, "TopMenu", holder.menuButton);
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder holder, int position) {
        UserProfile profile = profiles.get(position);

        // dob is split on "-" as year-month-day, so "1995-04-23" gives 1995, 4 and 23; fewer than
        // three parts throws ArrayIndexOutOfBoundsException and a non-numeric part throws
        // NumberFormatException.
        int birthYear = Integer.parseInt(profile.getDob().split("-")[0]);
        int birthMonth = Integer.parseInt(profile.getDob().split("-")[1]);
        int birthDay = Integer.parseInt(profile.getDob().split("-")[2]);
        String gender = profile.getGender();
        String shortGender = "";
        // Only the exact strings "Male" and "Female" get an initial; any other value leaves it
        // empty, so the title reads "name, 27" instead of "name, F27".
        if (gender.equals("Male")) shortGender = "M";
        else if (gender.equals("Female")) shortGender = "F";
        String titleInfo = profile.getName() + ", " + shortGender + AppUtils.calculateAge(birthYear, birthMonth, birthDay);

        holder.nameText.setText(titleInfo);

        String favLine = "Bio: " + profile.getBio();
        holder.favLineText.setText(favLine);

        // A caste holding the text "null" in any letter case counts as absent and only the
        // religion is shown; otherwise the text is "religion - caste".
        if (profile.getCaste().equalsIgnoreCase("null")) {
            holder.religionText.setText(profile.getReligion());
        } else {
            String religionAndDenomination = profile.getReligion() + " - " + profile.getCaste();
            holder.religionText.setText(religionAndDenomination);
        }

        // Distance comes from AppUtils using the profile's latitude and longitude, giving text
        // such as "place (distance away)".
        String distanceAndPlace = profile.getLocation() + " (" + AppUtils.getDistanceKm(context, profile.getLatitude(), profile.getLongitude()) + " away)";
        holder.distanceText.setText(distanceAndPlace);

        String lastSeen = "Online: " + AppUtils.getTimeAgo(profile.getLastSeen());
        holder.lastSeenText.setText(lastSeen);

        // The signed-in user's id is read from the "fd_user_id" pref with default 0: Requested by
        // that user gives the filled heart, Requested by anyone else the green one, Accepted the
        // romance icon, and any other status the white heart. Every branch sets an icon, so a
        // recycled holder never keeps the previous profile's icon.
        if (profile.getStatus().equalsIgnoreCase("Requested") && profile.getRequestedBy() == AppUtils.getIntPref(context, "fd_user_id", 0)) {
            holder.sendRequestButton.setImageResource(R.drawable.ic_love_filled);
        } else if (profile.getStatus().equalsIgnoreCase("Requested") && profile.getRequestedBy() != AppUtils.getIntPref(context, "fd_user_id", 0)) {
            holder.sendRequestButton.setImageResource(R.drawable.ic_love_filled_green);
        } else if (profile.getStatus().equalsIgnoreCase("Accepted")) {
            holder.sendRequestButton.setImageResource(R.drawable.ic_romance);
        } else {
            holder.sendRequestButton.setImageResource(R.drawable.ic_heart_white);
        }

        // The signed-in user's own profile cannot be chatted with, filtered or requested
        if (profile.getUserId() == AppUtils.getIntPref(context, "fd_user_id", 0)) {
            holder.chatButton.setEnabled(false);
            holder.filterOutButton.setEnabled(false);
            holder.sendRequestButton.setEnabled(false);
            holder.menuButton.setVisibility(View.GONE);
        } else {
            // A recycled holder may have shown the signed-in user's own card
            holder.chatButton.setEnabled(true);
            holder.filterOutButton.setEnabled(true);
            holder.sendRequestButton.setEnabled(true);
            holder.menuButton.setVisibility(View.VISIBLE);
        }

        // Listeners are set again on every bind so each lambda holds this binding's position and
        // holder, not those of the profile the holder showed before.
        holder.sendRequestButton.setOnClickListener(view -> onSendRequestClick(position, holder, view));
        holder.filterOutButton.setOnClickListener(view -> onFilterOutClick(position, holder, view));
        holder.profileImage.setOnClickListener(view -> onProfileMoreClick(position, holder, view));
        holder.nameText.setOnClickListener(view -> onNameMoreClick(position, holder, view));
        holder.chatButton.setOnClickListener(view -> onChatClick(position, holder, view));
        holder.interactionsButton.setOnClickListener(view -> onInteractionsClick(position, holder, view));
        holder.menuButton.setOnClickListener(view -> onMenuClick(position, holder, view));

        ArrayList<ImageItem> sliderItems = new ArrayList<>();

        // An image string counts as a photo only if it is longer than 4 characters; the slider
        // gets up to four items in order 1 to 4, and an empty list when none qualify.
        if (profile.getImage1().length() > 4) {
            sliderItems.add(new ImageItem(profile.getImage1()));
        }
        if (profile.getImage2().length() > 4) {
            sliderItems.add(new ImageItem(profile.getImage2()));
        }

        if (profile.getImage3().length() > 4) {
            sliderItems.add(new ImageItem(profile.getImage3()));
        }

        if (profile.getImage4().length() > 4) {
            sliderItems.add(new ImageItem(profile.getImage4()));
        }

        // A new SliderAdapter is built on each bind, so the slider never shows photos left over
        // from a recycled card.
        SliderAdapter sliderAdapter = new SliderAdapter(context, sliderItems);
        holder.imageSlider.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_RIGHT);
        holder.imageSlider.setSliderAdapter(sliderAdapter);

        {
            // The first usable photo becomes the small profile image
            String photoUrl;
            if (profile.getImage1().length() > 4) {
                photoUrl = profile.getImage1();
            } else if (profile.getImage2().length() > 4) {
                photoUrl = profile.getImage2();
            } else if (profile.getImage3().length() > 4) {
                photoUrl = profile.getImage3();
            } else if (profile.getImage4().length() > 4) {
                photoUrl = profile.getImage4();
            } else {
                photoUrl = "";
            }

            // If no photo qualifies, no load is started and profileImage shows the default image.
            if (photoUrl.length() > 4) {
                // 34 dp is converted to pixels using screen density, e.g. density 2.0 gives 68 px;
                // the load is sized to a 68 x 68 square and center-cropped into it.
                int profileSizePx = (int) (34 * context.getResources().getDisplayMetrics().density);
                RequestBuilder<Drawable> loadRequest = Glide.with(context).load(photoUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(new RequestOptions().override(profileSizePx, profileSizePx))
                        .centerCrop();

                // The loading drawable shows while the request runs, and ic_profile_dark replaces
                // it if the load fails.
                loadRequest
                        .apply(new RequestOptions().placeholder(AppUtils.createLoadingDrawable(context))
                                .error(R.drawable.ic_profile_dark))
                        .into(holder.profileImage);
            } else {
                // Drops a load still on its way for the profile this holder showed before
                Glide.with(context).clear(holder.profileImage);
                holder.profileImage.setImageResource(R.drawable.ic_profile_dark);
            }
        }
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card itself; parent is still
        // passed so the card's layout params are resolved against it.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_main, parent, false);
        return new ProfileViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    /**
     * Declares no methods; the adapter only stores the instance it is given.
     */
    public interface AdapterCallback {
    }

    public interface ProfileActionListener {
        /**
         * The actionType is one of "HandleRequest", "FilterOut", "MoreNLess", "OpenChat",
         * "OpenInteractions" or "TopMenu". The iconView argument is the related image view from the same
         * card.
         */
        void onAction(int position, String actionType, ImageView iconView);
    }

    /**
     * Caches each card view with a single findViewById per view, when the holder is created, so
     * binds never search the layout again.
     */
    public static class ProfileViewHolder extends RecyclerView.ViewHolder {

        ImageView profileImage, sendRequestButton, filterOutButton, interactionsButton, chatButton, menuButton;
        TextView nameText, favLineText, distanceText, religionText, lastSeenText;
        LinearLayout infoLayout;
        SliderView imageSlider;

        public ProfileViewHolder(View view) {
            super(view);
            profileImage = view.findViewById(R.id.ivProfile);
            sendRequestButton = view.findViewById(R.id.ivSendReq);
            filterOutButton = view.findViewById(R.id.ivFilterOut);
            interactionsButton = view.findViewById(R.id.ivInteractions);
            chatButton = view.findViewById(R.id.ivChat);
            nameText = view.findViewById(R.id.tvName1);
            // A TextView with marquee ellipsizing scrolls its text only while selected, so the
            // name, bio, distance and religion lines are selected once here; lastSeenText is not.
            nameText.setSelected(true);
            favLineText = view.findViewById(R.id.tvFavLine1);
            favLineText.setSelected(true);
            distanceText = view.findViewById(R.id.tvDistance1);
            distanceText.setSelected(true);
            religionText = view.findViewById(R.id.tvReligion1);
            religionText.setSelected(true);
            lastSeenText = view.findViewById(R.id.tvLastSeen1);
            imageSlider = view.findViewById(R.id.imageSlider);
            infoLayout = view.findViewById(R.id.ll_info);
            menuButton = view.findViewById(R.id.ivMenu);
        }
    }
}
