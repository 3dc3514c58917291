package tv.belsario.repackaged;

import tv.belsario.api.LayoutsConfig;

public class LayoutProviderFactory extends LayoutsManager
{

    public LayoutProviderFactory(LayoutsConfig layoutsConfig)
    {
        super(layoutsConfig);
    }

    @Override
    public ResultCallback2 createLayout(String layoutName)
    {
        // Every layout name yields a new UnextendedPlayerCardFragment; the name is not consulted.
        ResultCallback2 layout = new UnextendedPlayerCardFragment();
        return layout;
    }
}
