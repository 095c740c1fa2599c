// Stand-in for the platform's permission upgrade base: nothing of it is called.
package kd.bos.permission.servicehelper;

public class PermUpgradeService {
}
