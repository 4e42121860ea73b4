// Stand-in for Material Intro Screen's SlideFragmentBuilder: the built slide is the settings made here.
package agency.tango.materialintroscreen;

public class e
{
    int background;
    int buttons;
    int image;
    String title;
    String description;
    String[] permissions = new String[0];

    public e a(int background)
    {
        this.background = background;
        return this;
    }

    public e b(int buttons)
    {
        this.buttons = buttons;
        return this;
    }

    public e c(int image)
    {
        this.image = image;
        return this;
    }

    public e a(String title)
    {
        this.title = title;
        return this;
    }

    public e b(String description)
    {
        this.description = description;
        return this;
    }

    public e a(String[] permissions)
    {
        this.permissions = permissions;
        return this;
    }

    /**
     * Returns this builder itself as the slide, unlike the library, whose build creates a
     * SlideFragment.
     */
    public e a()
    {
        return this;
    }
}
