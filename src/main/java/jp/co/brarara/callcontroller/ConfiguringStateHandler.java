/*
 * A state handler that overrides nothing and keeps all StateHandler behavior.
 */
package jp.co.brarara.callcontroller;

class ConfiguringStateHandler extends StateHandler
{
    ConfiguringStateHandler(CallControllerImpl impl)
    {
        super(impl);
    }
}
