// Stand-in for Material Intro Screen's view translation wrapper: holds the translation (IViewTranslation,
// a_2) that the slide activity applies to the slide view, offset 0 to 1, as slides change.
package agency.tango.materialintroscreen;

import android.view.View;

public class b
{
    public interface a_2
    {
        void a(View view, float offset);
    }

    a_2 translation;

    public void a(a_2 translation)
    {
        this.translation = translation;
    }
}
