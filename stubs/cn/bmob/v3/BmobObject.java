// Stand-in for the Bmob backend SDK: the base of a stored row.
package cn.bmob.v3;

public class BmobObject {
}
