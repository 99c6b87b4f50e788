/*
 * Ranking list item that inflates a layout and then builds its rank, bottom and distance views in
 * code, sized by a type chosen at construction. bind fills those views from a UserBrief and its
 * zero-based position. Taps go to ItemClickListener, which reads user, session and context from
 * this view, so a tap before bind finds no user.
 */
package com.melvolix.poppy.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvolix.image.ImageLoader;
import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.UserBrief;

public class WeeklyTopItemView
  extends LinearLayout
{
  Context context;
  private View rootView;
  private ImageView avatarImage;
  private TextView discoverNumber;
  private ImageView feeder_corner_image;
  private ImageView realme_image;
  private TextView discover_number_name;
  private LinearLayout discover_number_content_ll;
  private LinearLayout discorver_bottom_content_ll;
  private ImageView user_miles_image;
  private LinearLayout discorver_distance_content_ll;
  private TextView discover_distance;
  /**
   * Set by bind; package-private so ItemClickListener can read the tapped user.
   */
  UserBrief user;
  /**
   * Created in initViews; ItemClickListener checks the tapped user against its profile.
   */
  UserManager session;
  /**
   * Size variant: 1 and 2 give a wrap-content rank badge with larger icons, while 3 and every
   * other value give a fixed square badge with smaller ones.
   */
  private int type;

	public WeeklyTopItemView(Context context, int type)
	{
		super(context);

		this.type = type;

		initViews(context);
	}

  private void initViews(Context context) {
    this.context = context;
    session = new UserManager(context);

    LayoutInflater inflater = LayoutInflater.from(context);
    rootView = inflater.inflate(R.layout.activity_discover_toplist_weekly_layout_item, this);

    avatarImage = (ImageView)rootView.findViewById(R.id.avatar_imageview);

    discover_number_content_ll = ((LinearLayout)rootView.findViewById(R.id.discover_number_content_ll));

    discorver_bottom_content_ll = ((LinearLayout)rootView.findViewById(R.id.discorver_bottom_content_ll));
    discorver_distance_content_ll = ((LinearLayout)rootView.findViewById(R.id.discorver_distance_content_ll));

    // Sizes depend on the item's layout type
    switch (this.type)
    {
      // Example, type 3: a 30×30 dp rank square with 1 dp top and left margins and 20 sp text, 16
      // dp icons with 2 dp gaps, and a 14 dp location icon with 10 sp distance text.
      case 1:
        addRankView(context, true, 0, 0, 0, 0);
        addBottomViews(context, 22, 22, 2, 22);
        addDistanceViews(context, 18, 18, 14);
        break;
      case 2:
        addRankView(context, true, 0, 0, 0, 0);
        addBottomViews(context, 18, 18, 2, 18);
        addDistanceViews(context, 16, 16, 12);
        break;
      case 3:
        addRankView(context, false, 30, 30, 1, 20);
        addBottomViews(context, 16, 16, 2, 16);
        addDistanceViews(context, 14, 14, 10);
        break;
      default:
        addRankView(context, false, 24, 24, 1, 16);
        addBottomViews(context, 14, 14, 2, 14);
        addDistanceViews(context, 14, 14, 10);
    }

    // The listener holds this view and reads its fields only when tapped.
    setOnClickListener(new ItemClickListener(this));
  }

	/**
	 * Appends to the distance row a location icon of width×height dp and a full-width white text
	 * of textSize sp; bind later fills the text or hides the whole row.
	 */
	private void addDistanceViews(Context context, int width, int height, int textSize)
	{
		user_miles_image = new ImageView(this.context);
		LinearLayout.LayoutParams milesParems = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(context.getResources(), width), ScreenUtils.dpToPx(context.getResources(), height), 0.0F);
		discorver_distance_content_ll.addView(user_miles_image, milesParems);
		user_miles_image.setImageResource(R.drawable.general_icon_location);

		discover_distance = new TextView(this.context);
		LinearLayout.LayoutParams  distanceEdit = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0F);
		discover_distance.setTextColor(getResources().getColor(R.color.white));
		discover_distance.setTextSize(textSize);
		discorver_distance_content_ll.addView(discover_distance, distanceEdit);
	}

	/**
	 * Adds to the bottom row the charm icon, the verify icon and the name text, with icons of
	 * width×height dp and a marginSize dp left gap before the verify icon and the name. The name
	 * takes the remaining width and is right-aligned.
	 */
	private void addBottomViews(Context context, int width, int height, int marginSize, int textSize)
	{
		feeder_corner_image = new ImageView(this.context);
		LinearLayout.LayoutParams cornerParems = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(context.getResources(), width), ScreenUtils.dpToPx(context.getResources(), height), 0.0F);
		discorver_bottom_content_ll.addView(feeder_corner_image, cornerParems);
		feeder_corner_image.setImageResource(R.drawable.general_icon_charm_gold_10);

		realme_image = new ImageView(this.context);
		LinearLayout.LayoutParams realmeParems = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(context.getResources(), width), ScreenUtils.dpToPx(context.getResources(), height), 0.0F);
		realmeParems.leftMargin = ScreenUtils.dpToPx(getResources(), marginSize);

		realme_image.setImageResource(R.drawable.general_icon_realmeverify);
		discorver_bottom_content_ll.addView(realme_image, realmeParems);

		discover_number_name = new TextView(this.context);

		LinearLayout.LayoutParams discover_number_nameParems = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0F);

		discover_number_nameParems.leftMargin = ScreenUtils.dpToPx(getResources(), marginSize);

		discover_number_name.setEllipsize(TextUtils.TruncateAt.END);
		discover_number_name.setSingleLine();

		discover_number_name.setTextColor(getResources().getColor(R.color.white));
		discover_number_name.setTextSize(textSize);
		// A single line with an END ellipsis keeps long names to one row.
		discover_number_name.setGravity(Gravity.RIGHT);
		discorver_bottom_content_ll.addView(discover_number_name, discover_number_nameParems);
	}

	/**
	 * weared true makes the badge wrap its content with no margins and ignores width, height and
	 * marginSize. false gives a fixed width×height dp box offset by marginSize dp at top and left.
	 * Either way the text is centred, white and textSize sp.
	 */
	private void addRankView(Context context, boolean weared, int width, int height, int marginSize, int textSize)
	{
		discoverNumber = new TextView(this.context);
		LinearLayout.LayoutParams discoverNumberEdit;
		if (weared == true)
			discoverNumberEdit = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0F);
		else {
			discoverNumberEdit = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(context.getResources(), width), ScreenUtils.dpToPx(context.getResources(), height), 0.0F);
			discoverNumberEdit.leftMargin = ScreenUtils.dpToPx(getResources(), marginSize);
			discoverNumberEdit.topMargin = ScreenUtils.dpToPx(getResources(), marginSize);
		}

		discoverNumber.setGravity(Gravity.CENTER);
		discoverNumber.setTextColor(getResources().getColor(R.color.white));
		discoverNumber.setTextSize(textSize);

		this.discover_number_content_ll.addView(this.discoverNumber, discoverNumberEdit);
	}

	/**
	 * index is zero-based. 0 to 2 show the image badges for places 1 to 3 with no text. 3 to 9
	 * show the corner background with index + 1, so index 4 reads "5". 10 and above, or any
	 * negative index, hide the badge.
	 */
	public void bind(UserBrief user, int index)
	{
		this.user = user;

		if (index == 0)
		{
			discoverNumber.setBackgroundResource(R.drawable.discover_img_number_1);
			discoverNumber.setText("");
			discoverNumber.setVisibility(View.VISIBLE);
		}
		else if (index == 1)
		{
			discoverNumber.setBackgroundResource(R.drawable.discover_img_number_2);
			discoverNumber.setText("");
			discoverNumber.setVisibility(View.VISIBLE);
		}
		else if (index == 2)
		{
			discoverNumber.setBackgroundResource(R.drawable.discover_img_number_3);
			discoverNumber.setText("");
			discoverNumber.setVisibility(View.VISIBLE);
		}
		else if ((index >= 3) && (index <= 5))
		{
			discoverNumber.setBackgroundResource(R.drawable.discover_item_img_corner_bg);
			discoverNumber.setText("" + (index + 1));
			discoverNumber.setVisibility(View.VISIBLE);
		}
		else if ((index > 5) && (index < 10))
		{
			discoverNumber.setBackgroundResource(R.drawable.discover_item_img_corner_bg);
			discoverNumber.setText("" + (index + 1));
			discoverNumber.setVisibility(View.VISIBLE);
		}
		else
		{
			discoverNumber.setVisibility(View.GONE);
			discoverNumber.setText("");
		}

		// user.tag is turned into the avatar URL by ScreenUtils.getImageUrl, with
		// general_icon_avatar_default passed as the placeholder.
		ImageLoader.getInstance().displayImageWithPlaceholder(context, ScreenUtils.getImageUrl(user.tag), avatarImage, R.drawable.general_icon_avatar_default);

		// A color of "silver" picks charm icon set 0 and any other value picks set 1, both at
		// user.level.
		if (user.color.equals("silver"))
			feeder_corner_image.setImageResource(ScreenUtils.getCharmIcon(0, user.level));
		else
			feeder_corner_image.setImageResource(ScreenUtils.getCharmIcon(1, user.level));

		// rank 1 shows the verify icon, and any other rank clears it, so a view bound again does
		// not keep the previous user's icon.
		if (user.rank == 1) {
			realme_image.setImageResource(R.drawable.general_icon_realmeverify);
		}
		else
		{
			realme_image.setImageDrawable(null);
		}
		discover_number_name.setText(user.url);

		// A score of 0 hides the whole distance row; otherwise the text reads, for example, "<3km"
		// for a score of 3.
		if (this.user.score == 0) {
			discorver_distance_content_ll.setVisibility(GONE);
		}
		else {
			discorver_distance_content_ll.setVisibility(VISIBLE);
			discover_distance.setText("<" + this.user.score + "km");
		}
	}
}
