/*
 * Binds the AgregarCorrectivoActivity view fields to views found under a root view and wires four
 * image buttons to the activity's click methods. unbind undoes all of this. The one-argument
 * constructor uses the window's decor view as the root, so the activity's layout must already be
 * set. Each button view is kept in a field so that unbind can detach its listener. unbind may run
 * only once, and a second call throws IllegalStateException.
 */
package com.dorlato.padesa.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorlato.padesa.R;
import com.dorlato.padesa.components.CustomEditText;

public class AgregarCorrectivoActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks the binding as released.
   */
  private AgregarCorrectivoActivity target;

  /**
   * These button views are kept only so that unbind can remove the click listeners set in the
   * constructor.
   */
  private View cambiarTiempoView;
  private View showPickerView;
  private View cambiarMaquinaView;
  private View cambiarAveriaView;

  public AgregarCorrectivoActivity_ViewBinding(AgregarCorrectivoActivity target) {
    // The decor view spans the whole window, so every id below must exist in the layout already
    // set on the activity.
    this(target, target.getWindow().getDecorView());
  }

  public AgregarCorrectivoActivity_ViewBinding(final AgregarCorrectivoActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not of the given class;
    // the quoted text names the field in that error.
    target.txt_title = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txt_title'", TextView.class);
    target.txt_edificio = Utils.findRequiredViewAsType(source, R.id.txt_edificio, "field 'txt_edificio'", TextView.class);
    target.txt_estructura = Utils.findRequiredViewAsType(source, R.id.txt_estructura, "field 'txt_estructura'", TextView.class);
    target.txt_equipo = Utils.findRequiredViewAsType(source, R.id.txt_equipo, "field 'txt_equipo'", TextView.class);
    target.txt_avi_tipo_ot = Utils.findRequiredViewAsType(source, R.id.txt_avi_tipo_ot, "field 'txt_avi_tipo_ot'", TextView.class);
    target.txt_auditoria = Utils.findRequiredViewAsType(source, R.id.txt_auditoria, "field 'txt_auditoria'", TextView.class);
    target.txt_avi_tipo_departamento = Utils.findRequiredViewAsType(source, R.id.txt_avi_tipo_departamento, "field 'txt_avi_tipo_departamento'", TextView.class);
    target.txt_fecha_planificacion = Utils.findRequiredViewAsType(source, R.id.txt_fecha_planificacion, "field 'txt_fecha_planificacion'", TextView.class);
    // txtAviSituacion, txtCoordinador, txtPrioridad and txtNroOt are bound as CustomEditText, so
    // the layout must use that class for those ids.
    target.txtAviSituacion = Utils.findRequiredViewAsType(source, R.id.txt_avi_situacion, "field 'txtAviSituacion'", CustomEditText.class);
    target.txt_avi_tipo_estado = Utils.findRequiredViewAsType(source, R.id.txt_avi_tipo_estado, "field 'txt_avi_tipo_estado'", TextView.class);
    target.txtCategoria = Utils.findRequiredViewAsType(source, R.id.txt_categoria, "field 'txtCategoria'", TextView.class);
    target.txtSubtipoOT = Utils.findRequiredViewAsType(source, R.id.txt_SubtipoOT, "field 'txtSubtipoOT'", TextView.class);
    target.txtDetector = Utils.findRequiredViewAsType(source, R.id.txt_detector, "field 'txtDetector'", TextView.class);
    target.txt_departamento = Utils.findRequiredViewAsType(source, R.id.txt_departamento, "field 'txt_departamento'", TextView.class);
    target.txtResponsable = Utils.findRequiredViewAsType(source, R.id.txt_responsable, "field 'txtResponsable'", TextView.class);
    target.txtCoordinador = Utils.findRequiredViewAsType(source, R.id.txt_coordinador, "field 'txtCoordinador'", CustomEditText.class);
    target.txtPrioridad = Utils.findRequiredViewAsType(source, R.id.txt_prioridad, "field 'txtPrioridad'", CustomEditText.class);
    target.txtNroOt = Utils.findRequiredViewAsType(source, R.id.txt_nro_ot, "field 'txtNroOt'", CustomEditText.class);
    target.txt_lbl_tiempo = Utils.findRequiredViewAsType(source, R.id.txt_lbl_tiempo, "field 'txt_lbl_tiempo'", TextView.class);
    target.txt_tiempo = Utils.findRequiredViewAsType(source, R.id.txt_tiempo, "field 'txt_tiempo'", TextView.class);
    // Each click-bound button is found once, cast into its field, kept for unbind and then given a
    // listener. The message names both the field and the method for error reporting.
    view = Utils.findRequiredView(source, R.id.cambiarTiempo, "field 'cambiarTiempo' and method 'doClickTxtTime'");
    target.cambiarTiempo = Utils.castView(view, R.id.cambiarTiempo, "field 'cambiarTiempo'", ImageButton.class);
    cambiarTiempoView = view;
    // DebouncingOnClickListener ignores repeated clicks in quick succession, so a fast double tap
    // calls doClickTxtTime only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam checks that the clicked view is an ImageButton before passing it on, to match
        // the method's parameter type.
        target.doClickTxtTime(Utils.castParam(p0, "doClick", 0, "doClickTxtTime", 0, ImageButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.showPicker, "field 'showPicker' and method 'doClickTxtFecha'");
    target.showPicker = Utils.castView(view, R.id.showPicker, "field 'showPicker'", ImageButton.class);
    showPickerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClickTxtFecha(Utils.castParam(p0, "doClick", 0, "doClickTxtFecha", 0, ImageButton.class));
      }
    });
    // Same pattern as above: cambiarMaquina calls doClickCambiarMaquina, and cambiarAveria below
    // calls doClickAveria.
    view = Utils.findRequiredView(source, R.id.cambiarMaquina, "field 'cambiarMaquina' and method 'doClickCambiarMaquina'");
    target.cambiarMaquina = Utils.castView(view, R.id.cambiarMaquina, "field 'cambiarMaquina'", ImageButton.class);
    cambiarMaquinaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClickCambiarMaquina(Utils.castParam(p0, "doClick", 0, "doClickCambiarMaquina", 0, ImageButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.cambiarAveria, "field 'cambiarAveria' and method 'doClickAveria'");
    target.cambiarAveria = Utils.castView(view, R.id.cambiarAveria, "field 'cambiarAveria'", ImageButton.class);
    cambiarAveriaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClickAveria(Utils.castParam(p0, "doClick", 0, "doClickAveria", 0, ImageButton.class));
      }
    });
  }

  @Override
  public void unbind() {
    AgregarCorrectivoActivity target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first so the binding no longer holds the activity; each bound field is
    // then set to null.
    this.target = null;

    target.txt_title = null;
    target.txt_edificio = null;
    target.txt_estructura = null;
    target.txt_equipo = null;
    target.txt_avi_tipo_ot = null;
    target.txt_auditoria = null;
    target.txt_avi_tipo_departamento = null;
    target.txt_fecha_planificacion = null;
    target.txtAviSituacion = null;
    target.txt_avi_tipo_estado = null;
    target.txtCategoria = null;
    target.txtSubtipoOT = null;
    target.txtDetector = null;
    target.txt_departamento = null;
    target.txtResponsable = null;
    target.txtCoordinador = null;
    target.txtPrioridad = null;
    target.txtNroOt = null;
    target.txt_lbl_tiempo = null;
    target.txt_tiempo = null;
    target.cambiarTiempo = null;
    target.showPicker = null;
    target.cambiarMaquina = null;
    target.cambiarAveria = null;

    // Removing the listeners stops the buttons from referencing this binding and, through it, the
    // activity.
    cambiarTiempoView.setOnClickListener(null);
    cambiarTiempoView = null;
    showPickerView.setOnClickListener(null);
    showPickerView = null;
    cambiarMaquinaView.setOnClickListener(null);
    cambiarMaquinaView = null;
    cambiarAveriaView.setOnClickListener(null);
    cambiarAveriaView = null;
  }
}
