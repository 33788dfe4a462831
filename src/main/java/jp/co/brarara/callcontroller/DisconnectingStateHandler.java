/*
 * Behaves exactly as EstablishedStateHandler, because it overrides nothing.
 */
package jp.co.brarara.callcontroller;

class DisconnectingStateHandler extends EstablishedStateHandler
{
    DisconnectingStateHandler(CallControllerImpl impl)
    {
        super(impl);
    }

}
