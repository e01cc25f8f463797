// Stand-in for the Tencent place search SDK (no registry serves it): the base of search answers.
package com.tencent.lbssearch.httpresponse;

public class BaseObject {
}
