// Types that the AIDL files use and that are written in Java: declared here for aidl only.
interface jp.co.brarara.callcontroller.IPCMediaListener;
