/*
 * Layout factory that ignores the requested name and returns a new UnextendedPlayerCardFragment on
 * every call, in place of the base class's null result.
 */
package tv.belsario.repackaged;

import tv.belsario.api.LayoutsConfig;

public class LayoutProviderFactory extends LayoutsManager
{

    public LayoutProviderFactory(LayoutsConfig layoutsConfig)
    {
        super(layoutsConfig);
    }

    @Override
    public Card createLayout(String layoutName)
    {
        Card layout = new UnextendedPlayerCardFragment();
        return layout;
    }
}
