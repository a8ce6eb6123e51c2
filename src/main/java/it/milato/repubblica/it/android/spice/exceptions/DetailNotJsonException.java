/*
 * A SpiceException that carries only a detail message, with no cause.
 */
package it.milato.repubblica.it.android.spice.exceptions;

import com.octo.android.robospice.persistence.exception.SpiceException;

public class DetailNotJsonException extends SpiceException {

  public DetailNotJsonException(String detailMessage) {
    super(detailMessage);
  }

}
