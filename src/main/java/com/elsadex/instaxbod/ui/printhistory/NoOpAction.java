/*
 * Stateless singleton Function0 that serves as the cancel action of the delete-confirmation
 * dialog; invoking it changes nothing and returns Unit.
 */
package com.elsadex.instaxbod.ui.printhistory;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class NoOpAction extends Lambda implements Function0 {
   public static final NoOpAction INSTANCE = new NoOpAction();

   NoOpAction() {
      super(0);
   }

   @Override
   public Object invoke() {
      this.doNothing();
      return Unit.INSTANCE;
   }

   public final void doNothing() {
   }
}
