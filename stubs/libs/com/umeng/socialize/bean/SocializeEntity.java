// Stand-in for the Umeng social SDK's SocializeEntity: only passed to listeners (as null), never read.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
