// Stand-in for Material Intro Screen's MaterialIntroActivity: shows its slides one at a time
// (background colour, image, title, description) with a back and a next button, on framework views.
package agency.tango.materialintroscreen;

import android.animation.ValueAnimator;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class a_2 extends AppCompatActivity
{
    private final List<e> slides = new ArrayList<>();
    private final b translation = new b();
    private LinearLayout root;
    private LinearLayout slideView;
    private ImageView image;
    private TextView title;
    private TextView description;
    private Button back;
    private Button next;
    private int position = -1;
    private boolean fadeOut;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        slideView = new LinearLayout(this);
        slideView.setOrientation(LinearLayout.VERTICAL);
        slideView.setGravity(Gravity.CENTER);
        image = new ImageView(this);
        title = new TextView(this);
        title.setTextSize(24);
        description = new TextView(this);
        for (View view : new View[]{image, title, description})
        {
            slideView.addView(view);
        }
        title.setTextColor(Color.WHITE);
        description.setTextColor(Color.WHITE);
        description.setGravity(Gravity.CENTER);

        back = new Button(this);
        back.setText("Back");
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (position > 0)
                {
                    show(position - 1);
                }
            }
        });
        next = new Button(this);
        next.setText("Next");
        next.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                next();
            }
        });
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(back);
        buttons.addView(next);

        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(slideView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons);
        setContentView(root);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        if (position < 0 && !slides.isEmpty())
        {
            show(0);
        }
    }

    private void show(int index)
    {
        position = index;
        e slide = slides.get(index);
        root.setBackgroundColor(getColor(slide.background));
        ColorStateList buttonColour = ColorStateList.valueOf(getColor(slide.buttons));
        back.setBackgroundTintList(buttonColour);
        next.setBackgroundTintList(buttonColour);
        image.setImageResource(slide.image);
        title.setText(slide.title);
        description.setText(slide.description);
        if (translation.translation != null)
        {
            // Each slide shown replays the translation as a 0-to-1 animation. In the library the
            // translation follows the swipe offset of its page view, and this stub has no swiping.
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    translation.translation.a(slideView, (float) animation.getAnimatedValue());
                }
            });
            animator.start();
        }
    }

    private void next()
    {
        e slide = slides.get(position);
        for (String permission : slide.permissions)
        {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
            {
                requestPermissions(slide.permissions, 1);
                return;
            }
        }
        if (position + 1 < slides.size())
        {
            show(position + 1);
            return;
        }
        e();
        finish();
        if (fadeOut)
        {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public void a(e slide)
    {
        slides.add(slide);
    }

    public void a(boolean fadeOut)
    {
        this.fadeOut = fadeOut;
    }

    public void c()
    {
        back.setVisibility(View.GONE);
    }

    public b d()
    {
        return translation;
    }

    public void e()
    {
    }
}
