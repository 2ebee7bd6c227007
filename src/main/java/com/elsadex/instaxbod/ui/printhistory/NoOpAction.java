package com.elsadex.instaxbod.ui.printhistory;

import gh.p_2;

import rh.a_2;

import app.lanvoro.j_2;

/**
 * Cancel action of the delete dialog. It returns without any side effect.
 */
final class NoOpAction extends j_2 implements a_2 {
   public static final NoOpAction INSTANCE = new NoOpAction();

   NoOpAction() {
      super(0);
   }

   @Override
   public Object a() {
      this.doNothing();
      return p_2.a;
   }

   public final void doNothing() {
   }
}
